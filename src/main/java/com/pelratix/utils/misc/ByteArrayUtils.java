package com.pelratix.utils.misc;

/** reads numbers and markers out of the byte arrays of file headers
 */
public abstract class ByteArrayUtils {

    public static boolean startsWith(byte[] a, byte[] prefix) {
        return startsWith(a, 0, prefix);
    }

    /** @return true if a holds prefix at offset, false when a is too short
     */
    public static boolean startsWith(byte[] a, int offset, byte[] prefix) {
        if (offset < 0 || a.length - offset < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (a[offset + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /** little-endian, unsigned bytes */
    public static int intFromByteArray(byte[] a, int offset, int length) {
        return (int) longFromArray(a, offset, length);
    }

    /** little-endian, unsigned bytes */
    public static long longFromArray(byte[] a, int offset, int length) {
        long rval = 0;
        for (int i = length - 1; i >= 0; i--) {
            rval = (rval << 8) | (a[offset + i] & 0xff);
        }
        return rval;
    }

    /** big-endian, unsigned bytes */
    public static int intFromBigEndainByteArray(byte[] a, int offset, int length) {
        int rval = 0;
        for (int i = 0; i < length; i++) {
            rval = (rval << 8) | (a[offset + i] & 0xff);
        }
        return rval;
    }

    /** big-endian, 7 bits a byte (ID3v2 sizes) */
    public static int intFromSyncSafeByteArray(byte[] a, int offset, int length) {
        int rval = 0;
        for (int i = 0; i < length; i++) {
            rval = (rval << 7) | (a[offset + i] & 0x7f);
        }
        return rval;
    }
}
