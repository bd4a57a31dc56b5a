/*
 * Page indicator strip that, each time it is told the current page and the page count, rebuilds
 * itself as a row of dot images with the current page's dot drawn as selected.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.safecenter.R;

public class PageControlView extends LinearLayout implements ScrollView.OnPageChangedListener{
	private Context context;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
	}
	
	@Override
	public final void updatePageIndicator(int currentTab, int totalTab) {
		// Clearing first keeps repeated calls from piling up dots. Example: currentTab 1, totalTab
		// 3 gives normal, selected, normal; totalTab 0 leaves the strip empty.
		removeAllViews();
		for(int i=0;i<totalTab;i++){
			ImageView iv=new ImageView(context);
			iv.setPadding(5, 0, 5, 0);
			if(i==currentTab){
				iv.setImageResource(R.drawable.pageDotSelected);
			}else{
				iv.setImageResource(R.drawable.pageDotNormal);
			}
			addView(iv);
		}
	}
}
