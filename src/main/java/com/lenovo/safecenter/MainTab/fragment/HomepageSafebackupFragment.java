/*
 * Shows the safe-backup homepage tile from homepage_item. On a tap it checks whether the package
 * com.lenovo.leos.cloud.sync is installed. If it is, cloud sync opens through NetworkUtils; if
 * not, AppDownloadActivity starts so the package can be fetched. Either way a safe-backup event is
 * then recorded.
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
import com.lenovo.safecenter.MainTab.AppDownloadActivity;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.NetworkUtils;

public class HomepageSafebackupFragment extends Fragment {
	/**
	 * Inflated in onCreateView and given its click listener in onActivityCreated, which runs
	 * afterwards.
	 */
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.homepage_item, container, false);
		ImageView itemIcon = (ImageView)rootView.findViewById(R.id.item_icon);
		TextView titleText = (TextView)rootView.findViewById(R.id.item_title);
		
		itemIcon.setImageResource(R.drawable.ic_safe_backup);
		titleText.setText(R.string.safe_backup_title);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		rootView.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public final void onClick(View v) {
		        if (AppInstallChecker.isInstalled(HomepageSafebackupFragment.this.getActivity(), "com.lenovo.leos.cloud.sync")) {
		            NetworkUtils.openCloudSync(HomepageSafebackupFragment.this.getActivity());
		        } else {
		            Intent downloadIntent = new Intent(HomepageSafebackupFragment.this.getActivity(), AppDownloadActivity.class);
		            // Passed as a byte, so a reader must fetch "type" with getByteExtra for the
		            // value 1 to come through.
		            downloadIntent.putExtra("type", (byte) 1);
		            startActivity(downloadIntent);
		        }
		        
		        // Placed after the if/else so that both branches are tracked.
		        ActivityTracker.trackSafeBackup(HomepageSafebackupFragment.this.getActivity());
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
