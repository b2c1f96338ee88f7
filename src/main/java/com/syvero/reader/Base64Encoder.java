package com.syvero.reader;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 text form of byte data, and the reversible cipher of the values the app keeps in
 * preferences and sends to its licence server: the UTF-8 bytes XOR-ed with a fixed key.
 * Stored form: encode(encrypt(text)); read back with decrypt(stored) (or decode(stored)).
 */
public class Base64Encoder {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "gitabase.reader.key".getBytes(UTF8);

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        return out;
    }

    public byte[] encrypt(String text) {
        return xor(text.getBytes(UTF8));
    }

    /** Reverses encode(encrypt(text)); text that is no Base64 gives an empty result. */
    public byte[] decrypt(String encoded) {
        try {
            return xor(Base64.decode(encoded.trim(), Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** The bytes of a value stored as encode(encrypt(text)). */
    public byte[] decode(String encoded) {
        return decrypt(encoded);
    }
}
