/*
 * Supplies the ScanProvider implementation; each call builds a new ScanEngine.
 */
package com.lenovo.safecenter.antivirus.scan;

public final class ScanFactory {

    public static ScanProvider create() {
        ScanProvider provider = new ScanEngine();
        return provider;
    }
}
