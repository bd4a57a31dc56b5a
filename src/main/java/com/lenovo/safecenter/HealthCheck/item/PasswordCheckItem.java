/*
 * Reports the password check in the privacy group as healthy and lets cancel disable the password
 * check through AppUtils. run builds a CheckResult with status 10 (view type 5, weight 9) and
 * setOnly(true), then hands it to HealthManager and signals completion. cancel disables the check
 * and adds a fixed message. It then switches the result to the done state (view type 4, weight 7)
 * with setOnly(false) and adds 8 to the score, which run never deducted.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.R;

public final class PasswordCheckItem extends CheckItem {
   public final int level = 8;

   public PasswordCheckItem(Context context, HealthManager healthManager) {
      this.context = context;
      this.status = 10;
      this.finished = true;
      this.healthManager = healthManager;
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void cancel() {
      AppUtils.init(this.context).disablePasswordCheck();
      addResult(null, this.context.getString(R.string.passwordFixedMessage), this.healthManager);
      // The result is null after init until run rebuilds it; in that case only the message, the
      // null addResult and the score change take effect.
      if (this.result != null) {
         this.result.setContent(this.context.getString(R.string.passwordName) + this.context.getString(R.string.passwordStateSuffix));
         this.result.setViewType(4);
         this.result.setWeight(7);
         this.result.setOnly(false);
         this.result.setActionDescription(this.context.getString(R.string.doneAction));
      }
      this.healthManager.addResult(this.result);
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
      addResult(this.context.getString(R.string.privacyGroupTitle), this.context.getString(R.string.passwordCheckLabel), this.healthManager);
      this.result = new CheckResult();
      this.result.setCode(this.status);
      this.result.setTitle(this.context.getString(R.string.privacyGroupTitle));
      this.result.setTitleDetail(this.context.getString(R.string.passwordCheckLabel));
      this.result.setContent(this.context.getString(R.string.passwordName) + this.context.getString(R.string.passwordStateSuffix));
      this.result.setViewType(5);
      this.result.setWeight(9);
      // Only this run path sets the flag to true; cancel sets it back to false when it rewrites
      // the result.
      this.result.setOnly(true);
      this.result.setActionDescription(this.context.getString(R.string.doneAction));
      this.healthManager.addResult(this.result);
      this.healthManager.notifyFinished();
   }
}
