/*
 * Shows the privacy homepage tile with a "new" badge and a count of pending items. The count is
 * the sum of the static AppUtils.pendingLogCount and pendingAlertCount, which other code shares,
 * and it is read afresh in onResume and again on each tap. A tap clears the module's new flag. It
 * then opens the log screen when anything is pending, and otherwise the permission control table.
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
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.NewFlagUtils;

public class HomepagePrivacySafeFragment extends Fragment {
	private View rootView;
	private TextView titleText, countText;
	/**
	 * Shown or hidden in onResume according to the stored new flag for
	 * new_flag_module_sensitive_action_control.
	 */
	private ImageView badgeIcon;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.homepage_privacy_item, container, false);
		badgeIcon = (ImageView) rootView.findViewById(R.id.new_flag_icon);
		titleText = (TextView)rootView.findViewById(R.id.item_title);
		titleText.setText(R.string.privacy_safe_title);
		
		countText = (TextView)rootView.findViewById(R.id.count_text);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		rootView.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public final void onClick(View v) {
		        // The flag is cleared before navigating, so the badge is already gone when
		        // onResume runs on return.
		        NewFlagUtils.clearNewFlag(HomepagePrivacySafeFragment.this.getActivity(), "new_flag_module_sensitive_action_control", "itemSensitiveActionControl");
		        // Uses the same sum the counter shows. For example, 2 logs and 1 alert give 3 and
		        // open DisplayLog, while 0 and 0 open PermissionControlTable.
		        if(AppUtils.pendingLogCount + AppUtils.pendingAlertCount > 0){
		        	startActivity(new Intent().setClassName(HomepagePrivacySafeFragment.this.getActivity(), "com.lenovo.safecenter.AppsManager.DisplayLog"));
                }else {
                	startActivity(new Intent().setClassName(HomepagePrivacySafeFragment.this.getActivity(), "com.lenovo.safecenter.AppsManager.PermissionControlTable"));
                }
		    }
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(NewFlagUtils.hasNewFlag(HomepagePrivacySafeFragment.this.getActivity(), "new_flag_module_sensitive_action_control")){
        	badgeIcon.setVisibility(View.VISIBLE);
        }else{
        	badgeIcon.setVisibility(View.GONE);
        }
		
		int count = AppUtils.pendingLogCount + AppUtils.pendingAlertCount;
		// A zero total hides the counter rather than showing "0".
		if(count>0){
			countText.setVisibility(View.VISIBLE);
			countText.setText(String.valueOf(count));
		}else {
			countText.setVisibility(View.GONE);
        }
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
}
