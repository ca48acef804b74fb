package net.norteza.util.codec;

import android.util.Base64;

/**
 * Turns text written by ByteEncoder back into the original bytes.
 */
public class Decoder {

    public byte[] decode(String text) {
        // Throws IllegalArgumentException when the padding is incorrect.
        return Base64.decode(text, Base64.DEFAULT);
    }
}
