package com.lenovo.safecenter.systeminfo.util;

import android.content.Context;

import com.lenovo.safecenter.R;

/**
 * The processor's cores and top clock speed.
 */
public class CpuInfo {
    private static final CpuInfo INSTANCE = new CpuInfo();

    public static CpuInfo getInstance() {
        return INSTANCE;
    }

    public String getCpuInfo(Context context) {
        int cores = Runtime.getRuntime().availableProcessors();
        String speed;
        String maxKhz = ProcFiles.firstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if (maxKhz != null && maxKhz.trim().matches("\\d+")) {
            speed = (Long.parseLong(maxKhz.trim()) / 1000) + " MHz";
        } else {
            String mhz = ProcFiles.cpuinfo("cpu MHz");
            speed = mhz == null ? context.getString(R.string.unknown_value) : Math.round(Double.parseDouble(mhz)) + " MHz";
        }
        return context.getString(R.string.cpu_info, cores, speed);
    }
}
