/*
 * Counts the apps the privacy store lists under "privacy" for the manager's scan type, and reports
 * them when the peep-protection switch is on. run stores the count in privacyCount and adds a
 * CheckResult with status 13 only when the list is non-empty. It also lowers the score by one per
 * counted app. cancel marks the listed apps unchecked through setAppsChecked, rewrites the result
 * to the done state with the stored count, and adds the same count back. For example, 4 apps give
 * -4 in run and +4 in cancel.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.util.AppItem;

import java.util.ArrayList;
import com.lenovo.safecenter.R;

public final class PrivacyAppItem extends CheckItem {
   public final int level = 1;
   /**
    * Set by run and read by cancel, so cancel relies on run having gone first; if the switch was
    * off, the previous count is kept.
    */
   private int privacyCount = 0;
   private AppDbHelper privacyStore;

   public PrivacyAppItem(Context context, HealthManager healthManager) {
      this.context = context;
      this.status = 13;
      this.privacyStore = new AppDbHelper(context);
      this.finished = true;
      this.healthManager = healthManager;
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void cancel() {
      // The list is fetched again here rather than reused from run, while the score below uses the
      // count saved by run.
      this.privacyStore.setAppsChecked(this.context, this.privacyStore.getAppList(this.context, "privacy", this.healthManager.getScanType()), false);
      addResult(null, this.context.getString(R.string.privacyFixedMessage), this.healthManager);
      if (this.result != null) {
         this.result.setContent(this.context.getString(R.string.privacyAppsFixedFormat, Integer.valueOf(this.privacyCount)));
         this.result.setViewType(4);
         this.result.setWeight(7);
         this.result.setOnly(false);
         this.result.setActionDescription(this.context.getString(R.string.doneAction));
      }
      this.healthManager.addResult(this.result);
      this.healthManager.addScore(this.privacyCount * 1);
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void finish() {
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void init() {
      this.result = null;
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void reset() {
   }

   @Override
   public final void run() {
      addResult(this.context.getString(R.string.privacyGroupTitle), this.context.getString(R.string.privacyCheckLabel), this.healthManager);
      AppUtils.init(this.context);
      // With the switch off, no result is added and the score is unchanged; only completion is
      // signalled.
      if (Const.getProtectPeepSwitchState()) {
         ArrayList<AppItem> appList = this.privacyStore.getAppList(this.context, "privacy", this.healthManager.getScanType());
         this.privacyCount = this.privacyStore.countPrivacyApps(this.context, appList);
         // A non-empty list with a count of 0 is still reported, as healthy; an empty list adds no
         // result.
         if (appList.size() != 0) {
            this.result = new CheckResult();
            this.result.setCode(this.status);
            this.result.setTitle(this.context.getString(R.string.privacyGroupTitle));
            this.result.setTitleDetail(this.context.getString(R.string.privacyCheckLabel));
            if (this.privacyCount != 0) {
               this.result.setContent(this.context.getString(R.string.privacyAppsFoundFormat, Integer.valueOf(this.privacyCount)));
               this.result.setViewType(2);
               this.result.setWeight(3);
               this.result.setOnly(true);
               this.result.setActionDescription(this.context.getString(R.string.protectPrivacyAction));
               this.healthManager.addScore(this.privacyCount * (-1));
            } else {
               this.result.setContent(this.context.getString(R.string.noPrivacyAppsContent));
               this.result.setViewType(5);
               this.result.setWeight(9);
               this.result.setOnly(true);
               this.result.setActionDescription(this.context.getString(R.string.doneAction));
            }
            this.healthManager.addResult(this.result);
         }
      }
      this.healthManager.notifyFinished();
   }
}
