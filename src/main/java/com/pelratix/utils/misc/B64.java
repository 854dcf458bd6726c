package com.pelratix.utils.misc;

import java.util.Base64;

public abstract class B64 {

    /** @return the bytes as standard Base64 text
     */
    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
