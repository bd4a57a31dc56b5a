/*
 * A plain holder with public mutable fields, which the adapter reads directly; an int of bytes
 * stays below about 2 GB.
 */
package com.lenovo.safecenter.floatwindow.model;

/**
 * A running app of the float window's process panel: its package (process) name and the memory it
 * uses, in bytes.
 */
public final class RunningProcess {
    public String processName;
    public int memory;

    public RunningProcess(String processName, int memory) {
        this.processName = processName;
        this.memory = memory;
    }
}
