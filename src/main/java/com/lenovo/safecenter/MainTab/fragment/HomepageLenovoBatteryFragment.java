/*
 * Fills a shared homepage tile layout with the battery icon and title, and turns a tap anywhere on
 * the tile into an event posted on the default EventBus with the host activity and the
 * SHOW_LENOVO_BETTERY_MAIN type, so the tile does no navigation itself.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.alert.Event;

import galdevio.event.EventBus;

public class HomepageLenovoBatteryFragment extends Fragment {
	/**
	 * Set in onCreateView and read in onActivityCreated, which the fragment lifecycle runs
	 * afterwards.
	 */
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// Passing false leaves attaching the returned view to the fragment framework.
		rootView = inflater.inflate(R.layout.homepage_item, container, false);
		ImageView itemIcon = (ImageView)rootView.findViewById(R.id.item_icon);
		TextView titleText = (TextView)rootView.findViewById(R.id.item_title);
		
		itemIcon.setImageResource(R.drawable.ic_lenovo_battery);
		titleText.setText(R.string.lenovo_battery_title);
		
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		rootView.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public final void onClick(View v) {
		        // The activity is looked up when the tap happens, not when the listener is made.
		        EventBus.getDefault().post(new Event(HomepageLenovoBatteryFragment.this.getActivity(),
		                Event.EventType.SHOW_LENOVO_BETTERY_MAIN));
		    }
		});
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
    public void onResume() {
        super.onResume();        
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
}
