/*
 * Adds at most one fragment per page. The added flag stops a second add when the page detaches and
 * reattaches, and the FragmentManager lookup stops one when a restored fragment already fills the
 * container.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A pager page that shows a support fragment, named by the view's android:tag: the page layouts
 * inflated by the log and sign screens hold one each. The fragment is added to the hosting
 * FragmentActivity once the page is in the window, which is where a fragment's container must be.
 */
public class FragmentPage extends FrameLayout {
	private boolean added;

	public FragmentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The context must be a FragmentActivity and the tag a fragment class name, and the view's
		// id is the container the fragment goes into.
		FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
		if (!added && manager.findFragmentById(getId()) == null) {
			added = true;
			manager.beginTransaction().add(getId(), Fragment.instantiate(getContext(), (String) getTag())).commit();
		}
	}
}
