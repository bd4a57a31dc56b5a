/*
 * Base for view helpers built on a host activity but wrapping its application object. The
 * constructor stores the activity and then calls initialize, which runs before any subclass
 * constructor body or field initializer, so inflateLayout may be called from it. findViewInRoot
 * returns null until inflateLayout has set the root view.
 */
package com.galdevio.ui;

import android.content.res.Resources;
import android.view.View;

import com.lenovo.optimizer.sdk.ReaperSdkInitializer;

import galdevio.app.GaldevioActivity;
import galdevio.app.GaldevioContextWrapper;

public abstract class AbsViewHelper extends GaldevioContextWrapper {
	
	private View rootView;
	
	private GaldevioActivity activity;
	
	private ReaperSdkInitializer optimizer;

	public AbsViewHelper(GaldevioActivity activity) {
		super(activity.getGaldevioApplication());
		optimizer = ReaperSdkInitializer.getInstance(activity);
		this.activity = activity;
		initialize();
	}
	
	public abstract void initialize();
	
	public final View getRootView(){
		return rootView;
	}
	
	public final void inflateLayout(int resId){
		rootView = activity.getLayoutInflater().inflate(resId, null);
	}
	
	public final View findViewInRoot(int viewId){
		return rootView==null ? null : rootView.findViewById(viewId);
	}
	
	public final Resources getHostResources(){
		return activity.getResources();
	}

}
