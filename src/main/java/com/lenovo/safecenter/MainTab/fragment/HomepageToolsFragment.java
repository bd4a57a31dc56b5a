/*
 * Shows the tools homepage tile from its own homepage_tools_item layout, with a fixed title string
 * instead of a string resource. A tap starts DailyToolsActivity with an explicit intent.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.DailyToolsActivity;

public class HomepageToolsFragment extends Fragment {
	/**
	 * Package-private, unlike the other tiles. It is filled in onCreateView and given its click
	 * listener in onActivityCreated.
	 */
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.homepage_tools_item, container, false);
		ImageView itemIcon = (ImageView)rootView.findViewById(R.id.item_icon);
		TextView titleText = (TextView)rootView.findViewById(R.id.item_title);
		
		itemIcon.setImageResource(R.drawable.ic_tools);
		// Set from a literal rather than R.string, so this title does not come from localized
		// resources.
		titleText.setText("特色工具");
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		rootView.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public final void onClick(View v) {
		        startActivity(new Intent(HomepageToolsFragment.this.getActivity(), DailyToolsActivity.class));
		    }
		});
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
}
