package com.lenovo.safecenter.systeminfo.util;

import android.os.Build;

/**
 * The chip's platform (hardware name) and the processor's model name, from /proc/cpuinfo.
 */
public class CpuInfo2 {
    private static final CpuInfo2 INSTANCE = new CpuInfo2();

    public static CpuInfo2 getInstance() {
        return INSTANCE;
    }

    public String getPlatform() {
        String hardware = ProcFiles.cpuinfo("Hardware");
        return "Platform: " + (hardware != null ? hardware : Build.HARDWARE);
    }

    public String getCpuName() {
        String name = ProcFiles.cpuinfo("model name", "Processor", "cpu model");
        return "CPU: " + (name != null ? name : Build.SUPPORTED_ABIS[0]);
    }
}
