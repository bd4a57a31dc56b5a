/*
 * Hashes bytes with MD5 and writes the 16-byte digest as hex.
 */
package galdevio.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    private Md5Utils() {
    }

    /**
     * The MD5 digest of the bytes as 32 lower-case hex digits.
     */
    public static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Writes the high nibble, then the low nibble, of each byte. Masking with 0xf
                // drops sign extension, so byte -1 gives "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime must provide MD5, so this branch means a broken runtime.
            throw new IllegalStateException(e);
        }
    }
}
