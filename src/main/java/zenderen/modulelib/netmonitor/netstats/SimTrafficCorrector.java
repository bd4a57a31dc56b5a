/*
 * Corrects per-SIM monthly traffic figures and turns them into stored quota state and UI events.
 * `updateQuota` saves the correction time and the gap between the corrected and system usage in
 * `SimPreferences`. `calibrateMonthlyUsage` later adds that stored gap back onto fresh system
 * statistics, but only while the billing cycle is unchanged. `updateQuota` also recomputes used,
 * free and percent values and posts `EventBus` events for the 90% warning and the over-limit
 * alert. `scheduleCorrection` arms or cancels a repeating alarm per SIM slot, and
 * `sendCorrectionToService` starts a correction on demand.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

import galdevio.event.EventBus;
import zenderen.modulelib.netmonitor.model.MonthlyPlan;
import zenderen.modulelib.netmonitor.model.SimInfo;
import zenderen.modulelib.netmonitor.model.TrafficSettings;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.netmonitor.sms.GlobalNetState;
import zenderen.modulelib.netmonitor.sms.NetPreferences;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;
import zenderen.modulelib.sim.SimcardManager;

/**
 * 不同SIM卡流量校正模型
 */
final class SimTrafficCorrector implements TrafficCorrector {

    /**
     * Starts the background service with an explicit component, passing the SIM slot and a
     * `correct` flag so the service runs a correction for that card. It then records the request
     * time in `NetPreferences`, apart from the per-SIM check time that `updateQuota` writes.
     */
    @Override
    public final void sendCorrectionToService(Context context, SimcardInfo simcardInfo) {
        // 发送校正开始事件到后台来开始进行校正
        Intent intent = new Intent();
        intent.setClassName(context, "com.lenovo.safecenter.services.SecurityService");
        intent.putExtra("sim_slot", simcardInfo.getSlot());
        intent.putExtra("correct", true);
        context.startService(intent);
        // 更新当前时间
        NetPreferences preferences = NetPreferences.create(context);
        preferences.markTrafficCorrectTime();
    }

    /**
     * Returns the system's monthly usage plus the offset stored by the last `updateQuota`, if that
     * correction still belongs to the current billing cycle. With no stored check time, the input
     * is returned as is, except that a negative input becomes 0.
     */
    @Override
    public final long calibrateMonthlyUsage(Context context, SimcardInfo simcardInfo, long statsMonthlyUsed) {
        long calibrationTotalMonth = statsMonthlyUsed;
        SimPreferences prefs = SimPreferences.create(context, simcardInfo);
        final String[] checkData = new String[]{prefs.getCheckTime(), prefs.getInaccuracy()};
        Log.i("testtrafficbug", "queryTrafficCheck  date[0]= " + checkData[0] + ",date[1] =" + checkData[1]);
        if (!TextUtils.isEmpty(checkData[0])) {
            long lastCorrectTime = Long.valueOf(checkData[0]);//上次校准时间
            long now = System.currentTimeMillis();//当前时间
            boolean needToAddCheckinaccuracy = true;
            // Slot 0 reads the first SIM's billing day; every other slot reads the second SIM's.
            int mContractDay = simcardInfo.getSlot() == 0 ? GlobalNetState.getBalanceDaySim1() : GlobalNetState.getBalanceDaySim2();//结算日
            //如果是一日，则判断当前与校准是否在同一月
            if (mContractDay == 1) {
                if (TimeUtils.getMonth(now) != TimeUtils.getMonth(lastCorrectTime)) {
                    needToAddCheckinaccuracy = false;
                }
            } else {
                //否则，判断是否在结算日前后
                int currentDay = TimeUtils.getDayOfMonth(now);//当前日期
                // Example with billing day 15: the last correction was on the 10th and today is
                // the 20th of the same month. The 15th has passed since then, so the offset is
                // dropped.
                int lastCorrectDay = TimeUtils.getDayOfMonth(lastCorrectTime);//上次校准日期
                //同一个月内：当前已过结算日而上次校准在结算日前，则不再累加
                if (TimeUtils.getMonth(now) == TimeUtils.getMonth(lastCorrectTime)) {
                    if (currentDay >= mContractDay && lastCorrectDay < mContractDay) {
                        needToAddCheckinaccuracy = false;
                    }
                } else {
                    //说明是不是同一个月
                    if (currentDay >= mContractDay) {
                        // Example across months with billing day 15: the last correction was on
                        // Mar 20 and today is Apr 5. Today is before the 15th and the last
                        // correction was after it, so both fall in the Mar 15–Apr 14 cycle and the
                        // offset is kept. The same dates with today on Apr 16 would drop it.
                        needToAddCheckinaccuracy = false;
                    } else if (currentDay < mContractDay) {
                        if (lastCorrectDay < mContractDay)
                            needToAddCheckinaccuracy = false;
                    }
                }
            }
            // 相隔一个月以上（含隔年同月）说明已跨过结算周期，不再累加
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(now);
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(lastCorrectTime);
            // Counts whole calendar months including the year difference, so that month-only
            // comparisons cannot treat dates a year apart as close. Example: last Mar and now Jan
            // of the next year gives 12 + 0 − 2 = 10, which drops the offset.
            int monthsApart = (nowCal.get(Calendar.YEAR) - lastCal.get(Calendar.YEAR)) * 12
                    + nowCal.get(Calendar.MONTH) - lastCal.get(Calendar.MONTH);
            if (monthsApart > 1) {
                needToAddCheckinaccuracy = false;
            }
            //判断当前是否已经校准
            boolean iscorrected;
            // The stored time is taken as a finished correction unless it lies in the future of
            // the current clock.
            if (System.currentTimeMillis() >= Long.valueOf(checkData[0])) {
                iscorrected = true;
            } else {
                iscorrected = false;
            }
            //如果未跨过结算日且已经校准，就加上校准差值
            if (needToAddCheckinaccuracy && iscorrected) {
                // An empty stored offset counts as 0. Non-numeric text makes `Long.valueOf` throw
                // `NumberFormatException`.
                long inaccuracy = TextUtils.isEmpty(checkData[1]) ? 0 : Long.valueOf(checkData[1]).longValue();
                calibrationTotalMonth += inaccuracy;
            }
        }

        // A negative offset can push the total below zero. In that case the raw statistic is used
        // instead, clamped to at least 0.
        if (calibrationTotalMonth < 0) {
            calibrationTotalMonth = statsMonthlyUsed < 0 ? 0 : statsMonthlyUsed;
        }

        return calibrationTotalMonth;
    }

    /**
     * Stores the offset and time first, so the next `calibrateMonthlyUsage` can reapply it.
     * Example: corrected 500 MB against a system 450 MB stores 50 MB, and a later system reading
     * of 470 MB yields 520 MB.
     */
    @Override
    public final void updateQuota(Context context, SimcardInfo simcardInfo, long monthlyUsedCorrectResult, long sysMonthUsedTraffic) {
        long inaccuracyTraffic = monthlyUsedCorrectResult - sysMonthUsedTraffic;
        String inaccuracyText = String.valueOf(inaccuracyTraffic);
        SimPreferences prefs = SimPreferences.create(context, simcardInfo);
        prefs.setCheckTime(String.valueOf(System.currentTimeMillis()));// 设置校准时间
        prefs.setInaccuracy(inaccuracyText);// 设置校准时间与系统流量的差值

        // *** 上面的几行代码是进行流量校准的过程
        // *** 下面的几行代码是更新通知栏执行通知的过程

        SimPreferences simPrefs = SimPreferences.create(context, simcardInfo);
        long monthLimitQuota = simPrefs.getMonthLimitTraffic();// B1.月度流量配额——月流量限制
        long monthFreeQuota = monthLimitQuota - monthlyUsedCorrectResult;// B2.剩余流量配额
        simPrefs.setMonthUsedTraffic(monthlyUsedCorrectResult);// C1.已使用流量
        simPrefs.setMonthFreeTraffic(monthFreeQuota);// C2.本月剩余流量
        // A zero limit gives 0% instead of dividing by zero. Example: 900 used of 1000 gives 90,
        // which is enough to trigger the warning below.
        int usedProgress = monthLimitQuota == 0 ? 0 : (int) (100 * monthlyUsedCorrectResult / monthLimitQuota);// D.已使用流量百分比
        simPrefs.setTrafficProgress(usedProgress);  //保存流量的进度percent

        // 广播发送通知流量使用情况给通知UI
        TrafficSettings trafficSettings = new TrafficSettings();  //保存流量使用情况
        trafficSettings.setRemainingThisMonth(monthFreeQuota);  //这个月剩余流量
        trafficSettings.setUsedProgress(usedProgress);  //流量的使用进度 百分比
        EventBus.getDefault().post(trafficSettings);

        // 超过90%发通知
        if (simPrefs.isMonthFreeNotice() && !simPrefs.isMonthAlarmed() && usedProgress >= 90 && usedProgress < 100) {
            SimInfo simInfo = new SimInfo();
            simInfo.setSlot(simcardInfo.getSlot());
            simInfo.setImsi(simcardInfo.getImsi());
            simInfo.setFreePercent(100 - usedProgress);
            simPrefs.markMonthAlarmed();

            EventBus.getDefault().post(simInfo);
        }

        // 流量使用超出限制，发送通知信息
        if (monthFreeQuota < 0 && monthLimitQuota != -1L && !simPrefs.isMonthLimitNotified()) {
            MonthlyPlan monthlyPlan = new MonthlyPlan();
            monthlyPlan.setSlot(simcardInfo.getSlot());
            monthlyPlan.setMonthLimit((long) simcardInfo.getSlot());
            // 判断是否需要通知方式：对话框／通知方式（默认通知方式）
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isMobileDataEnabled = cm.getMobileDataEnabled();
            SimcardInfo default_card = SimcardManager.create(context).getUserDefaultSimcardInfo(context);
            if (simPrefs.isAutoDenyMode() && isMobileDataEnabled && default_card.getSlot() == simcardInfo.getSlot()) {  // 处于默认卡，默认卡打开、自动禁用填充设置，使用弹框
                // 弹出流量超预算提醒对话框
                monthlyPlan.notifyMode = MonthlyPlan.NotifyMode.DAILOG;
            } else {
                monthlyPlan.notifyMode = MonthlyPlan.NotifyMode.NOTIFICATION; // 使用通知栏
            }

            // 月流量限制在此处覆盖上面的赋值
            monthlyPlan.setMonthLimit(monthLimitQuota);
            simPrefs.markMonthLimitNotified();

            EventBus.getDefault().post(monthlyPlan);
        }
    }

    /**
     * Does nothing for a null card. For the daily, three-day and weekly cycles, slot 0 arms the
     * first SIM's alarm and any other slot the second's. Intervals are day multiples in ms:
     * 86,400,000, 259,200,000 and 604,800,000, all within `int` range. Any other cycle cancels
     * that slot's alarm instead.
     */
    @Override
    public final void scheduleCorrection(Context context, SimcardInfo simcardInfo) {
        if (null != simcardInfo) {
            SimPreferences prep = SimPreferences.create(context, simcardInfo);
            AutoCorrectSettings.CorrectFrequency cycle = prep.getCorrectCycle();
            int slot = simcardInfo.getSlot();
            if (cycle == AutoCorrectSettings.CorrectFrequency.EVERY_DAY) {
                if (slot == 0) {
                    scheduleSim1Alarm(context, 24 * 60 * 60 * 1000);
                } else {
                    scheduleSim2Alarm(context, 24 * 60 * 60 * 1000);
                }
            } else if (cycle == AutoCorrectSettings.CorrectFrequency.THREE_DAYS) {
                if (slot == 0) {
                    scheduleSim1Alarm(context, 3 * 24 * 60 * 60 * 1000);
                } else {
                    scheduleSim2Alarm(context, 3 * 24 * 60 * 60 * 1000);
                }
            } else if (cycle == AutoCorrectSettings.CorrectFrequency.WEEKLY) {
                if (slot == 0) {
                    scheduleSim1Alarm(context, 7 * 24 * 60 * 60 * 1000);
                } else {
                    scheduleSim2Alarm(context, 7 * 24 * 60 * 60 * 1000);
                }
            } else {
                if (slot == 0) {// SIM卡1
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent();
                    intent.setAction("com.lenovo.safecenter.correct.traffic.SIM.service.RTC");
                    // Built with the same action and request code 0 as in `scheduleSim1Alarm`, so
                    // `cancel` matches the pending intent armed there.
                    PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
                    am.cancel(sender);
                    Log.i("4.2", "cancel correct_ACTION_RTC");
                } else {// SIM卡2
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent();
                    intent.setAction("com.lenovo.safecenter.correct.traffic.SIM2.service.RTC");
                    // Matches the pending intent built in `scheduleSim2Alarm`, so that alarm is
                    // the one cancelled.
                    PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
                    am.cancel(sender);
                    Log.i("4.2", "cancel correct_ACTION_RTC_SIM2");
                }
            }
        }
    } // scheduleCorrection


    /**
     * SIM卡1按照用户制定频率，定时校准
     */
    private static void scheduleSim1Alarm(Context context, long intervalTime) {
        // The first run is at today's 10:00, or tomorrow's (+86,400,000 ms) if 10:00 has already
        // passed. Repeats follow every `intervalTime`. Arming the same `PendingIntent` again
        // replaces the earlier alarm, and `RTC` does not wake a sleeping device.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.lenovo.safecenter.correct.traffic.SIM.service.RTC");
        PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
        long triggerTime;
        // 今天10:00已过则从明天开始
        if (System.currentTimeMillis() > TimeUtils.getTodayTime(10, 0)) {
            triggerTime = 86400000 + TimeUtils.getTodayTime(10, 0);
            Log.i("8.31", "triggerTime<currentTime");
        } else {
            triggerTime = TimeUtils.getTodayTime(10, 0);
        }

        am.setRepeating(AlarmManager.RTC, triggerTime, intervalTime, sender);
        Log.i("8.31", "correct_ACTION_RTC");
    }


    /**
     * SIM卡2按照用户制定频率，定时校准
     */
    private static void scheduleSim2Alarm(Context context, long intervalTime) {
        // Works like `scheduleSim1Alarm` but at 10:30 with the second SIM's action, so the two
        // cards get separate alarms and do not run at the same moment.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.lenovo.safecenter.correct.traffic.SIM2.service.RTC");
        PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
        long triggerTime;
        // 今天10:30已过则从明天开始
        if (System.currentTimeMillis() > TimeUtils.getTodayTime(10, 30)) {
            triggerTime = 86400000 + TimeUtils.getTodayTime(10, 30);
            Log.i("8.20", "triggerTime<currentTime");
        } else {
            triggerTime = TimeUtils.getTodayTime(10, 30);
        }
        am.setRepeating(AlarmManager.RTC, triggerTime, intervalTime, sender);
        Log.i("4.2", "correct_ACTION_RTC");
    }
}
