/*
 * Handles a tap on the power-center entry of the homepage tools list by checking two packages in
 * order. The first package is opened directly. The second is reached by posting a
 * SHOW_BETTERY_MAIN event on the default EventBus for whichever subscriber handles it. With
 * neither installed, AppDownloadActivity is started with type 0, and only this download branch is
 * logged.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.lenovo.safecenter.MainTab.AppDownloadActivity;
import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.NetworkUtils;

import galdevio.event.EventBus;

final class PowerCenterTool extends HomepageToolsFragmentnew.ToolItem {
    final HomepageToolsFragmentnew fragment;
    PowerCenterTool(HomepageToolsFragmentnew homepageFragment) {
        homepageFragment.super();
        fragment = homepageFragment;
    }

    @Override
    public final void onSelected() {
        // The first package wins when both are installed.
        if (AppInstallChecker.isInstalled(fragment.getActivity(), "com.lenovo.powercenter")) {
            NetworkUtils.openPowerCenter(fragment.getActivity());
        } else if (AppInstallChecker.isInstalled(fragment.getActivity(), "com.lenovo.safe.powercenter")) {
            FragmentActivity activity = fragment.getActivity();
            Event event = new Event(activity, Event.EventType.SHOW_BETTERY_MAIN);
            EventBus.getDefault().post(event);
        } else {
            // Neither power app is installed: offer to download it
            Intent intent = new Intent(fragment.getActivity(), AppDownloadActivity.class);
            intent.putExtra("type", (byte)0);
            fragment.getActivity().startActivity(intent);
            ActivityTracker.logDownloadOpened(fragment.getActivity());
        }
    }
}
