/*
 * Handles a tap on the cloud-sync entry of the homepage tools list. It opens the cloud sync app
 * when its package is installed, otherwise starts AppDownloadActivity, and logs the open in both
 * cases.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Intent;

import com.lenovo.safecenter.MainTab.AppDownloadActivity;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.NetworkUtils;

final class CloudSyncTool extends HomepageToolsFragmentnew.ToolItem {
    final HomepageToolsFragmentnew fragment;
    CloudSyncTool(HomepageToolsFragmentnew homepageFragment) {
        // The qualified super call makes the given fragment the enclosing instance of this
        // ToolItem.
        homepageFragment.super();
        fragment = homepageFragment;
    }

    @Override
    public final void onSelected() {
        if(AppInstallChecker.isInstalled(fragment.getActivity(), "com.lenovo.leos.cloud.sync")) {
            NetworkUtils.openCloudSync(fragment.getActivity());
        } else {
            Intent intent = new Intent(fragment.getActivity(), AppDownloadActivity.class);
            // The type extra is 1 here, while PowerCenterTool passes 0 to the same activity.
            intent.putExtra("type", (byte)1);
            fragment.getActivity().startActivity(intent);
        }
        ActivityTracker.logCloudSyncOpened(fragment.getActivity());
    }
}
