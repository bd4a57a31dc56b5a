package com.lenovo.safecenter.amg.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galdevio.app.GaldevioPackageManager;

import zenderen.modulelibs.appmgr.AppManager;

/**
 * Click handler that unfreezes every package whose name is a key in the activity's systemSelected
 * map.
 */
final class UnfreezeClickListener implements View.OnClickListener {
    final AppsFreezeActivity activity;

    UnfreezeClickListener(final AppsFreezeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppManager appManager = this.activity.appManager;
        Map map = this.activity.systemSelected;
        GaldevioPackageManager galdevioPackageManager = this.activity.galdevioPackageManager;
        List<String> arrayList = new ArrayList<>();
        // The keys are copied into a fresh list. An empty selection still calls enablePackages, with
        // an empty list.
        for (String packageName : (Set<String>) map.keySet()) {
            arrayList.add(packageName);
        }
        appManager.enablePackages(arrayList, galdevioPackageManager);
    }
}
