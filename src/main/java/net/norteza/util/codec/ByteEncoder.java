package net.norteza.util.codec;

import android.util.Base64;

/**
 * Turns bytes into single-line Base64 text that can be stored in JSON. Decoder is the inverse.
 */
public class ByteEncoder {

    public String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that the default flags insert every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
