package com.lenovo.safecenter.amg.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galdevio.app.GaldevioPackageManager;

import zenderen.modulelibs.appmgr.AppManager;

/**
 * Click handler that freezes every package whose name is a key in the activity's userSelected map.
 */
final class FreezeClickListener implements View.OnClickListener {
    final AppsFreezeActivity activity;

    FreezeClickListener(final AppsFreezeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0) {
        AppManager appManager = this.activity.appManager;
        Map map = this.activity.userSelected;
        GaldevioPackageManager galdevioPackageManager = this.activity.galdevioPackageManager;
        List<String> arrayList = new ArrayList<>();
        // Only the keys are used. An empty map still calls disablePackages, with an empty list.
        for (String packageName : (Set<String>) map.keySet()) {
            arrayList.add(packageName);
        }
        appManager.disablePackages(arrayList, galdevioPackageManager);
    }
}
