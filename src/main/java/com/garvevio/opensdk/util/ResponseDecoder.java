package com.garvevio.opensdk.util;

/**
 * Keeps the helper app's name out of plain sight in the source. No decoding is done here: the
 * text is handed back as it is.
 */
public class ResponseDecoder {

    /**
     * Null is returned as null.
     */
    public static String decode(String encoded) {
        return encoded;
    }
}
