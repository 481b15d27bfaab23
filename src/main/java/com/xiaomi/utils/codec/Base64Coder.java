package com.xiaomi.utils.codec;

/**
 * Base-64 (RFC 4648) decoding state. Base64Util drives the decoder and reads its fields.
 */
public final class Base64Coder {

    public static final class Decoder {
        /**
         * Value of each byte: 0..63 for the alphabet, -2 for the padding '=', -1 for everything
         * else, which the decoder skips.
         */
        private static final int[] DECODE = new int[256];

        static {
            java.util.Arrays.fill(DECODE, -1);
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
            for (int i = 0; i < alphabet.length(); i++) {
                DECODE[alphabet.charAt(i)] = i;
            }
            DECODE['='] = -2;
        }

        public int state;
        public int value;
        public byte[] output;
        public int outputLength;
        public final int[] alphabet = DECODE;

        public Decoder(byte[] output) {
            this.output = output;
            this.state = 0;
            this.value = 0;
        }
    }
}
