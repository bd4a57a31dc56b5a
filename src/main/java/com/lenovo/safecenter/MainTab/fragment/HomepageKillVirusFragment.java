/*
 * Homepage tile for virus scanning whose appearance follows AntivirusDb's list of virus apps. When
 * the list is not empty, onResume adds module_kill_virus to the homepageHasNewStateNotice
 * preference list if it is missing, switches to the virus-found title and shows the count. When
 * the list is empty, it removes that notice through HomepageStateNotice and restores the normal
 * title. A click opens the antivirus main activity with operate 1 when viruses exist, and without
 * the extra otherwise.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.MainTab.base.HomepageStateNotice;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.R;

public class HomepageKillVirusFragment extends Fragment {
	private View view;

	private TextView titleView;
	private TextView countView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getInstance is called, with its result discarded, before each static
				// getVirusApps read; this file follows the same order everywhere.
				AntivirusDb.getInstance(getActivity());
				if(AntivirusDb.getVirusApps().size()>0){
					startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.antivirus.MainActivity")
					.putExtra("operate", 1));
				}else{
					startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.antivirus.MainActivity"));
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.homepage_kill_virus_item,
				container, false);

		ImageView iconImageView = (ImageView) view.findViewById(R.id.item_icon);
		titleView = (TextView) view.findViewById(R.id.item_name);
		iconImageView.setImageResource(R.drawable.ic_kill_virus);
		countView = (TextView) view.findViewById(R.id.item_summary);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AntivirusDb.getInstance(getActivity());
		if(AntivirusDb.getVirusApps().size()>0){
			//如果有病毒把病毒添加到已存通知列表
			FragmentActivity ac=getActivity();
			SharedPreferences spf=PreferenceManager.getDefaultSharedPreferences(ac);
			String hasNewStateNotice=spf.getString("homepageHasNewStateNotice", "");
			// An empty stored value leaves this true; a value that already contains
			// module_kill_virus makes it false, so repeated resumes never append the entry twice.
			boolean isAddNoticed=true;
			if(!TextUtils.isEmpty(hasNewStateNotice)){
				isAddNoticed=(!hasNewStateNotice.contains("module_kill_virus"));
			}
			if(isAddNoticed){
				 spf=PreferenceManager.getDefaultSharedPreferences(ac);
				 String str=spf.getString("homepageHasNewStateNotice", "");
              	    // The preference holds entries that each end in a semicolon; appending to "a;"
              	    // gives "a;module_kill_virus;".
              	    StringBuffer  buffer=new StringBuffer();
					buffer.append(str);
					buffer.append("module_kill_virus");
					buffer.append(";");
				// commit writes synchronously, so the updated list is stored before the title and
				// count are updated below.
				spf.edit().remove("homepageHasNewStateNotice").putString("homepageHasNewStateNotice", buffer.toString()).commit();
			}
			
			titleView.setText(R.string.virus_found);
			countView.setVisibility(View.VISIBLE);
			AntivirusDb.getInstance(getActivity());
			countView
					.setText((AntivirusDb.getVirusApps().size()) + "");
		} else {
			// With no virus apps, the notice entry is removed so that the homepage list no longer
			// names this module.
			HomepageStateNotice.removeNotice(getActivity(), "module_kill_virus");
			countView.setVisibility(View.GONE);
			titleView.setText(R.string.kill_virus);
		}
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
