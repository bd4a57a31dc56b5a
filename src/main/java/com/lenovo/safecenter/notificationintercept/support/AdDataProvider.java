/*
 * Declares lookups that return lists of ad app records and notification ad records, either all of
 * them or only those for one package, each given a Context, plus a clear call.
 */
package com.lenovo.safecenter.notificationintercept.support;

import android.content.Context;

import com.lenovo.safecenter.notificationintercept.data.AdapkBean;
import com.lenovo.safecenter.notificationintercept.data.NotiAdBean;

import java.util.List;

public interface AdDataProvider {

    List<AdapkBean> getAdApks(Context context);

    List<AdapkBean> getAdApksByPkg(Context context, String pkg);

    List<NotiAdBean> getNotiAds(Context context);

    List<NotiAdBean> getNotiAdsByPkg(Context context, String pkg);

    void clear();

}
