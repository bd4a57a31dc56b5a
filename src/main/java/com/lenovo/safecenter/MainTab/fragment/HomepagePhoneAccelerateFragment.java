/*
 * Shows the phone-accelerate homepage tile, which reveals the RAM section of homepage_item.
 * onCreateView keeps references to the two RAM text views. onResume runs each time the fragment
 * returns to the foreground; it reads usage from the MemoryReader and writes the percentage and
 * its colour into those views. A tap opens PhoneAccelerateActivity by explicit class name.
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

import com.lenovo.performancecenter.memory.MemoryReader;
import com.lenovo.safecenter.R;

public class HomepagePhoneAccelerateFragment extends Fragment {
	private View rootView;
	/**
	 * Filled in onCreateView and updated in onResume, which Android calls after the view exists.
	 */
	private TextView ramText, ramSummaryText;
	/**
	 * Created once per fragment instance and queried again on every onResume.
	 */
	private MemoryReader memoryInfo = new MemoryReader();
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.homepage_item, container, false);
		ImageView itemIcon = (ImageView)rootView.findViewById(R.id.item_icon);
		View ramContainer = (View)rootView.findViewById(R.id.ram_layout);
		// The RAM block is made visible here, and the other tiles that share homepage_item leave
		// it as the layout defines it.
		ramContainer.setVisibility(View.VISIBLE);
		
		ramText = (TextView)rootView.findViewById(R.id.ram_percent_text);
		ramSummaryText = (TextView)rootView.findViewById(R.id.ram_summary_text);
		
		TextView titleText = (TextView)rootView.findViewById(R.id.item_title);
		
		itemIcon.setImageResource(R.drawable.ic_phone_accelerate);
		titleText.setText(R.string.phone_accelerate_title);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		rootView.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public final void onClick(View v) {
		        Intent intentsafepayment = new Intent().setClassName(HomepagePhoneAccelerateFragment.this.getActivity(), "com.lenovo.performancecenter.performance.PhoneAccelerateActivity");
		        startActivity(intentsafepayment);
		    }
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The reader's total is divided by 1024 before it is compared with 256 below.
		long totalMemory = memoryInfo.getTotalMemory2() / 1024;
		long percent = memoryInfo.getUsedPercent();

		// Appending an empty string turns the long into its decimal text, so 73 becomes "73".
		ramText.setText(percent + "");

		// Devices with little RAM get a higher warning threshold
		int boundary = 80;
		if(totalMemory>256){
			boundary = 80;
		}else{
			boundary = 90;
		}			
		// The test is strictly greater than. With totalMemory 512 the boundary is 80, so 81 turns
		// both texts ram_high and 80 stays ram_normal. With totalMemory 200 the boundary is 90, so
		// 85 stays ram_normal.
		if(percent > boundary){
			ramText.setTextColor(getResources().getColor(R.color.ram_high));				
			ramSummaryText.setTextColor(getResources().getColor(R.color.ram_high));
		}else{
			ramText.setTextColor(getResources().getColor(R.color.ram_normal));				
			ramSummaryText.setTextColor(getResources().getColor(R.color.ram_normal));						
		}
	}

	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
}
