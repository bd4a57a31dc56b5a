/*
 * A header preference row that inflates R.layout.title and always shows the safemode_settings
 * string, whatever title or attributes the preference was given. The three constructors let it be
 * created from XML or in code. Each one stores the context, which is later used to get the
 * inflater.
 */
package com.lenovo.safecenter.AppsManager;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.safecenter.R;

public class PrivacyPreference extends Preference {
	
	private Context context;
	
	public PrivacyPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PrivacyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public PrivacyPreference(Context context){
		super(context);
		this.context = context;
	}
	
	protected View onCreateView(ViewGroup parent) {
	    super.onCreateView(parent);
	    
        LayoutInflater li = LayoutInflater.from(context);
        // The view is inflated without a parent, and the view passed by super.onCreateView is
        // discarded.
        View view = li.inflate(R.layout.title, null);    
        
        TextView tv = (TextView)view.findViewById(R.id.txt_title);
        tv.setText(R.string.safemode_settings);
        
    	return view;
    }

}
