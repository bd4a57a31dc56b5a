/*
 * Checks anti-theft phone protection, but only when a SIM is ready. run reports protection as
 * healthy when Const says it is on. When it is off, run reports a problem with a deduction of 5 if
 * a password and a safe phone number are both set, or a warning without a deduction if either is
 * missing. finish enables protection directly when both prerequisites exist, and otherwise posts a
 * Notice naming the missing one. reset and cancel move the result to the done state once
 * protection is on; cancel also enables it and adds the 5 back.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.HealthCheck.model.Notice;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.PasswordUtils;
import com.lenovo.safecenter.sim.AntiThiefSimCardUtil;
import galdevio.event.EventBus;
import com.lenovo.safecenter.R;

public final class SimAndPhoneProtectItem extends CheckItem {
   public final int level = 5;

   public SimAndPhoneProtectItem(Context context, HealthManager healthManager) {
      this.context = context;
      this.status = 5;
      this.finished = false;
      this.healthManager = healthManager;
   }

   /**
    * A null or empty number from Const counts as missing.
    */
   private boolean hasSafePhoneNumber() {
      String safePhoneNumber = Const.getSafe_mobile_number();
      return !TextUtils.isEmpty(safePhoneNumber);
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void cancel() {
      Const.enablePhoneProtect();
      // The score is raised before the result is updated, whether or not run deducted 5, so a run
      // that only warned still gains 5 here.
      this.healthManager.addScore(5);
      addResult(null, this.context.getString(R.string.phoneProtectFixedMessage), this.healthManager);
      if (this.result != null) {
         this.result.setContent(this.context.getString(R.string.phoneProtectName) + this.context.getString(R.string.enabledSuffix));
         this.result.setViewType(4);
         this.result.setWeight(7);
         this.result.setOnly(false);
         this.result.setActionDescription(this.context.getString(R.string.doneAction));
      }
      this.healthManager.addResult(this.result);
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void init() {
      this.result = null;
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void reset() {
      // Re-reads the protection state; while it is still off, nothing is added and notifyReset is
      // not sent.
      if (Const.isPhoneProtectOn()) {
         if (this.result != null) {
            this.result.setContent(this.context.getString(R.string.phoneProtectName) + this.context.getString(R.string.enabledSuffix));
            this.result.setViewType(4);
            this.result.setWeight(7);
            this.result.setOnly(false);
            this.result.setActionDescription(this.context.getString(R.string.doneAction));
         }
         this.healthManager.addResult(this.result);
         this.healthManager.notifyReset();
      }
   }

   @Override
   public final void run() {
      boolean simState;
      // i ends as 1 only when both a password and a safe phone number are set, and it picks
      // between the deducting and non-deducting branches below.
      int i = 1;
      // 5 is the "SIM ready" state; any ready slot counts
      if (new AntiThiefSimCardUtil(this.context).isMultiSim()) {
         int[] simStates = new AntiThiefSimCardUtil(this.context).getSimStates();
         simState = simStates[0] == 5 || simStates[1] == 5;
      } else if (((TelephonyManager) this.context.getSystemService("phone")).getSimState() == 5) {
         simState = true;
      } else {
         simState = false;
      }
      // Without a ready SIM the item adds no result at all, so it is absent from the report.
      if (!simState) {
         this.healthManager.notifyFinished();
         return;
      }
      addResult(this.context.getString(R.string.generalGroupTitle), this.context.getString(R.string.phoneProtectName), this.healthManager);
      this.result = new CheckResult();
      this.result.setCode(this.status);
      this.result.setTitle(this.context.getString(R.string.generalGroupTitle));
      this.result.setTitleDetail(this.context.getString(R.string.phoneProtectName));
      if (Const.isPhoneProtectOn()) {
         this.result.setContent(this.context.getString(R.string.phoneProtectName) + this.context.getString(R.string.enabledSuffix));
         this.result.setViewType(5);
         this.result.setWeight(9);
         this.result.setOnly(false);
         this.result.setActionDescription(this.context.getString(R.string.doneAction));
      } else {
         if ((PasswordUtils.isPasswordSet(this.context) && hasSafePhoneNumber()) == false) {
            i = 0;
         }
         if (i != 0) {
            this.result.setContent(this.context.getString(R.string.phoneProtectName) + this.context.getString(R.string.disabledSuffix));
            this.result.setViewType(2);
            this.result.setWeight(3);
            this.result.setOnly(false);
            this.result.setActionDescription(this.context.getString(R.string.enableAction));
            // This is the only deduction in the class, and it is matched by the +5 in cancel.
            this.healthManager.addScore(-5);
         } else {
            // Same text as the branch above; only the view type, the weight and the missing
            // deduction differ, e.g. having no password gives weight 5 and no score change.
            this.result.setContent(this.context.getString(R.string.phoneProtectName) + this.context.getString(R.string.disabledSuffix));
            this.result.setViewType(3);
            this.result.setWeight(5);
            this.result.setOnly(false);
            this.result.setActionDescription(this.context.getString(R.string.enableAction));
         }
      }
      this.healthManager.addResult(this.result);
      this.healthManager.notifyFinished();
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void finish() {
      // The password is checked first, so with neither a password nor a safe number only the
      // missing-password notice is posted.
      if (PasswordUtils.isPasswordSet(this.context)) {
         if (hasSafePhoneNumber()) {
            if (this.result != null) {
               this.result.setContent(this.context.getString(R.string.phoneProtectName) + this.context.getString(R.string.enabledSuffix));
               this.result.setViewType(4);
               this.result.setWeight(7);
               this.result.setOnly(false);
               this.result.setActionDescription(this.context.getString(R.string.doneAction));
            }
            this.healthManager.addResult(this.result);
            // Protection is switched on after the result is updated and re-added, and then
            // notifyReset tells the manager.
            Const.enablePhoneProtect();
            this.healthManager.notifyReset();
         } else {
            Notice event = new Notice(Notice.NoticeType.NO_SAFE_PHONE_NUMBER_PROTECT_THIEF);
            EventBus.getDefault().post(event);
         }
      } else {
         Notice event2 = new Notice(Notice.NoticeType.NO_PASSWORD_PROTECT_THIEF);
         EventBus.getDefault().post(event2);
      }
      // Runs on every path, including those that only post a notice.
      this.healthManager.updateStatus(this.status);
   }
}
