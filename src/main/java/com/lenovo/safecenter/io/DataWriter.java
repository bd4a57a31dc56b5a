/*
 * Declares one write operation that sends bytes from a buffer, starting at pos, to an OutputStream
 * and returns an int.
 */
package com.lenovo.safecenter.io;

import java.io.IOException;
import java.io.OutputStream;

public interface DataWriter {
    int write(byte[] buff, int pos, OutputStream out)
            throws IOException;
}
