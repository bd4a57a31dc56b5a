package com.lenovo.safecenter.systeminfo.util;

/**
 * The running kernel's version line.
 */
public class KernelInfo {
    private static final KernelInfo INSTANCE = new KernelInfo();

    public static KernelInfo getInstance() {
        return INSTANCE;
    }

    public String getKernelVersion() {
        String version = ProcFiles.firstLine("/proc/version");
        return "Kernel: " + (version != null ? version : System.getProperty("os.version"));
    }
}
