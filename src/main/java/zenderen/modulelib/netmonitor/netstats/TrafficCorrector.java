package zenderen.modulelib.netmonitor.netstats;

import android.content.Context;

import zenderen.modulelib.sim.SimcardInfo;

/**
 * 流量校准接口
 */
public interface TrafficCorrector {

    /**
     * 发送流量校正命令到后台
     */
    void sendCorrectionToService(Context context, SimcardInfo simcardInfo);

    /**
     * @return calibrated monthly used traffic | 校准后的本月已用流量
     */
    long calibrateMonthlyUsage(Context context, SimcardInfo simcardInfo, long statsMonthlyUsed);

    /**
     * 更新到界面,发送通知
     *
     * @param monthlyUsedCorrectResult 校正后的数据
     * @param sysMonthUsedTraffic      系统当前数据
     */
    void updateQuota(Context context, SimcardInfo simcardInfo, long monthlyUsedCorrectResult, long sysMonthUsedTraffic);

    /**
     * 进行定时校准
     */
    void scheduleCorrection(Context context, SimcardInfo simcardInfo);
}
