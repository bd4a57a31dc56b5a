/*
 * A header preference row built from R.layout.switch_layout. It shows the text given through
 * setName and hides the layout's title image. The title is read only when the view is created, so
 * setName must run before the row is first drawn; nothing here triggers a redraw. If setName was
 * never called, the title is null and TextView shows empty text.
 */
package com.lenovo.safecenter.AppsManager;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

public class TitlePreference extends Preference {
    
	/**
	 * Read only in onCreateView, and it stays null until setName is called.
	 */
	private String title;

	private Context context;
	
	public TitlePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	
	public TitlePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public TitlePreference(Context context){
		super(context);
		this.context = context;
	}

   public void setName(String name){
		this.title = name;
	}
	

	protected View onCreateView(ViewGroup parent) {
	    super.onCreateView(parent);
	    
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.switch_layout, null);    
        
        TextView tv = (TextView)view.findViewById(R.id.txt_title);
        tv.setText(title);
        
        ImageView iv = (ImageView)view.findViewById(R.id.img_title);
        // The image in the layout is always hidden, so the row shows only the text.
        iv.setVisibility(View.GONE);
        
    	return view;
    }
	
}
