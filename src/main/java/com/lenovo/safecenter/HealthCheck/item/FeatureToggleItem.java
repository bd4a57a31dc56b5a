/*
 * Checks whether the feature stored through Const is switched on, and lets cancel switch it on.
 * run always builds a CheckResult with status 0. When the feature is on, the result is healthy
 * (view type 5, weight 9). Otherwise it is a problem (view type 2, weight 3) with an enable action
 * and a score deduction of 8. cancel calls Const.setFeatureOn(true), moves the result to the done
 * state (view type 4, weight 7) and adds 8 back, so a run that found the feature off followed by
 * cancel nets 0 on the score.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.R;

public final class FeatureToggleItem extends CheckItem {
   public final int level = 8;

   public FeatureToggleItem(Context context, HealthManager healthManager) {
      this.context = context;
      this.status = 0;
      this.finished = false;
      this.healthManager = healthManager;
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void cancel() {
      Const.setFeatureOn(true, this.context);
      addResult(null, this.context.getString(R.string.featureFixedMessage), this.healthManager);
      if (this.result != null) {
         this.result.setContent(this.context.getString(R.string.featureOnContent));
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
      addResult(this.context.getString(R.string.generalGroupTitle), this.context.getString(R.string.featureCheckLabel), this.healthManager);
      this.result = new CheckResult();
      this.result.setCode(this.status);
      this.result.setTitle(this.context.getString(R.string.generalGroupTitle));
      this.result.setTitleDetail(this.context.getString(R.string.featureCheckLabel));
      // The state is read on every run, so a change made by cancel shows as healthy on the next
      // run.
      if (Const.isFeatureOn(this.context)) {
         this.result.setContent(this.context.getString(R.string.featureOnContent));
         this.result.setViewType(5);
         this.result.setWeight(9);
         this.result.setOnly(false);
         this.result.setActionDescription(this.context.getString(R.string.doneAction));
      } else {
         this.result.setContent(this.context.getString(R.string.featureName) + this.context.getString(R.string.disabledSuffix));
         this.result.setViewType(2);
         this.result.setWeight(3);
         this.result.setOnly(false);
         this.result.setActionDescription(this.context.getString(R.string.enableAction));
         // Paired with the +8 in cancel; if cancel follows a healthy run instead, the score ends 8
         // higher.
         this.healthManager.addScore(-8);
      }
      this.healthManager.addResult(this.result);
      this.healthManager.notifyFinished();
   }
}
