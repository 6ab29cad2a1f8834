// Stand-in for the index bridge's base64 codec: hands on to java.util.Base64, reading up to the first byte that is not base64.
package com.calnera.vplm.koala.utils;

public class Base64 {

    public static byte[] decode(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0)
            end++;
        return java.util.Base64.getMimeDecoder().decode(java.util.Arrays.copyOf(data, end));
    }
}
