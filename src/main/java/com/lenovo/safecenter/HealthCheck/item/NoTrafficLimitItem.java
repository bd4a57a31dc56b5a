/*
 * Flags when no monthly traffic quota is configured on any SIM reported by NetMonitorManager. run
 * adds a warning result (view type 3, weight 5) with status 6 only when isNoTrafficLimitSet is
 * true; otherwise it only signals completion. finish posts an EventBus Notice carrying the first
 * SIM's slot to ask for a limit to be set. reset then re-checks the quotas and, once one exists,
 * turns the result into the done state and notifies the manager. Nothing in this class changes the
 * score.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.util.Log;

import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.HealthCheck.model.Notice;
import galdevio.event.EventBus;
import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.sim.SimcardInfo;

import java.util.List;
import com.lenovo.safecenter.R;

public final class NoTrafficLimitItem extends CheckItem {
   /**
    * Slot of the first SIM, recorded in finish and sent with the notice.
    */
   int simSlot;
   NetMonitorManager netMonitor;

   public NoTrafficLimitItem(Context context, HealthManager healthManager) {
      this.context = context;
      this.status = 6;
      this.finished = false;
      this.healthManager = healthManager;
      this.netMonitor = NetMonitorManager.getInstance();
   }

   /**
    * Returns true only when every listed SIM has no quota; a single SIM with a quota, or a null
    * list, gives false, while an empty list gives true. Example: quotas -1 and 2048 give false.
    */
   private boolean isNoTrafficLimitSet() {
      boolean isNoSet = true;
      List<SimcardInfo> list = this.netMonitor.getSimcards(this.context);
      if (list != null) {
         for (SimcardInfo simcardInfo : list) {
            NetMonitorManager monitor = this.netMonitor;
            Context context = this.context;
            NetSettingsAccessor trafficSetting = monitor.getTrafficSetting(simcardInfo);
            // -1 means no monthly quota has been configured for this SIM
            if (trafficSetting.getMonthlyQuota(this.context).getMonthlyQuotaMb() != -1L) {
               isNoSet = false;
            }
         }
      } else {
         isNoSet = false;
      }
      Log.i("HealthTag", "isNoSet=" + isNoSet);
      return isNoSet;
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void cancel() {
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void finish() {
      this.simSlot = this.netMonitor.getFirstSimcard(this.context).getSlot();
      this.healthManager.updateStatus(this.status);
      Notice event = new Notice(Notice.NoticeType.NO_SET_TRAFFIC_LIMIT);
      event.putInt("sim_slot", this.simSlot);
      event.putInt("from", 3);
      EventBus.getDefault().post(event);
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void init() {
      this.result = null;
   }

   @Override // com.lenovo.safecenter.HealthCheck.b.CheckItem
   public final void reset() {
      // While all quotas are still unset nothing happens, so the warning stays and notifyReset is
      // not sent.
      if (!isNoTrafficLimitSet()) {
         if (this.result != null) {
            this.result.setContent(this.context.getString(R.string.trafficLimitSetContent));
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
      addResult(this.context.getString(R.string.generalGroupTitle), this.context.getString(R.string.trafficLimitCheckLabel), this.healthManager);
      if (isNoTrafficLimitSet()) {
         this.result = new CheckResult();
         this.result.setCode(this.status);
         this.result.setTitle(this.context.getString(R.string.generalGroupTitle));
         this.result.setTitleDetail(this.context.getString(R.string.trafficLimitNotSet));
         this.result.setContent(this.context.getString(R.string.trafficLimitNotSet));
         this.result.setViewType(3);
         this.result.setWeight(5);
         this.result.setOnly(false);
         this.result.setActionDescription(this.context.getString(R.string.setTrafficLimitAction));
         this.healthManager.addResult(this.result);
      }
      // When a quota is already set, no result is added, so the item does not appear in the
      // report.
      this.healthManager.notifyFinished();
   }
}
