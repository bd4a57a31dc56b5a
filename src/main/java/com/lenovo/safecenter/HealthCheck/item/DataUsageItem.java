/*
 * Reports the data-usage check to HealthManager as already enabled and lets cancel reset the data
 * limit. run adds a group entry and builds a healthy CheckResult (view type 5, weight 9) with
 * status code 12. It hands that result to the manager and signals completion. cancel calls
 * resetDataLimit, moves the same result to the done state (view type 4, weight 7) and adds 8 to
 * the score. init clears the result, so a cancel after init has no result to update.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.R;

public final class DataUsageItem extends CheckItem {
   public final int level = 8;

   public DataUsageItem(Context context, HealthManager healthManager) {
      this.context = context;
      this.status = 12;
      this.finished = true;
      this.healthManager = healthManager;
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void cancel() {
      AppUtils.init(this.context).resetDataLimit();
      addResult(null, this.context.getString(R.string.dataUsageFixedMessage), this.healthManager);
      // The result exists only after run; when init has cleared it, these updates are skipped but
      // addResult below still receives the null reference.
      if (this.result != null) {
         this.result.setContent(this.context.getString(R.string.dataUsageName) + this.context.getString(R.string.enabledSuffix));
         this.result.setViewType(4);
         this.result.setWeight(7);
         this.result.setOnly(false);
      }
      this.healthManager.addResult(this.result);
      // run never lowers the score for this item, so the 8 added here raises the total rather than
      // restoring a deduction.
      this.healthManager.addScore(8);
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
      addResult(this.context.getString(R.string.generalGroupTitle), this.context.getString(R.string.dataUsageCheckLabel), this.healthManager);
      this.result = new CheckResult();
      this.result.setCode(this.status);
      this.result.setTitle(this.context.getString(R.string.generalGroupTitle));
      this.result.setTitleDetail(this.context.getString(R.string.dataUsageCheckLabel));
      this.result.setContent(this.context.getString(R.string.dataUsageName) + this.context.getString(R.string.enabledSuffix));
      this.result.setViewType(5);
      this.result.setWeight(9);
      this.result.setOnly(false);
      this.result.setActionDescription(this.context.getString(R.string.doneAction));
      this.healthManager.addResult(this.result);
      this.healthManager.notifyFinished();
   }
}
