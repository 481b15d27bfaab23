/*
 * Decodes a Base64 string back into a String by running a state machine over the lookup table and
 * output buffer of a Base64Coder.Decoder. Input bytes are read four at a time on a fast path and
 * one at a time otherwise, and state counts how many 6-bit digits of the current group are held.
 * After the loop, any leftover digits are flushed and the output is trimmed to its real length.
 * Empty input, any decoding failure or exception, and empty output all yield null.
 */
package com.xiaomi.utils;

import android.text.TextUtils;

import com.xiaomi.utils.codec.Base64Coder;

public final class Base64Util {

    public static String decodeBase64(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        byte[] data;
        try {
            byte[] input = s.getBytes();
            int length = input.length;
            // The buffer holds three bytes per four input bytes, so 8 input bytes give a 6-byte
            // buffer. The decoded length is tracked separately in op.
            Base64Coder.Decoder decoder = new Base64Coder.Decoder(new byte[length * 3 / 4]);
            boolean success;
            decode:
            {
                // state 6 marks a decoder that has failed
                if (decoder.state != 6) {
                    int end = length;
                    // State and value are worked on as locals, and only state and the length are
                    // stored back at the end. Bytes go straight into the decoder's own buffer.
                    int state = decoder.state;
                    int value = decoder.value;
                    byte[] output = decoder.output;
                    int[] alphabet = decoder.alphabet;
                    int op = 0;
                    int p = 0;
                    process:
                    while (true) {
                        readInput:
                        {
                            if (p < end) {
                                if (state == 0) {
                                    // decode four characters at a time while possible
                                    while (true) {
                                        int next = p + 4;
                                        if (next > end) {
                                            break;
                                        }
                                        // Each digit holds 6 bits, so four digits form one 24-bit
                                        // value that is split into three bytes, high to low. A
                                        // negative table entry in any slot keeps the sign bit set
                                        // after the OR, so value < 0 sends that group to the
                                        // one-digit-at-a-time switch below.
                                        value = alphabet[input[p] & 0xff] << 18 | alphabet[input[p + 1] & 0xff] << 12
                                                | alphabet[input[p + 2] & 0xff] << 6 | alphabet[input[p + 3] & 0xff];
                                        if (value < 0) {
                                            break;
                                        }
                                        output[op + 2] = (byte) value;
                                        output[op + 1] = (byte) (value >> 8);
                                        output[op] = (byte) (value >> 16);
                                        op += 3;
                                        p = next;
                                    }
                                    if (p >= end) {
                                        break readInput;
                                    }
                                }
                                int next = p + 1;
                                // A table entry of 0 or more is a digit, and -1 is skipped without
                                // changing state. -2 is accepted only after two or three digits of
                                // a group (states 2 to 4). Any other negative value, or -2
                                // anywhere else, makes decoding fail.
                                int digit = alphabet[input[p] & 0xff];
                                switch (state) {
                                    case 0:
                                        if (digit >= 0) {
                                            state++;
                                            value = digit;
                                            break;
                                        }
                                        if (digit != -1) {
                                            decoder.state = 6;
                                            break process;
                                        }
                                        break;
                                    case 1:
                                        if (digit >= 0) {
                                            value = value << 6 | digit;
                                            state++;
                                            break;
                                        }
                                        if (digit != -1) {
                                            decoder.state = 6;
                                            break process;
                                        }
                                        break;
                                    case 2:
                                        if (digit >= 0) {
                                            value = value << 6 | digit;
                                            state++;
                                            break;
                                        }
                                        // After two digits (12 bits), a -2 completes one byte from
                                        // the top 8 bits, and state 4 then demands a second -2.
                                        if (digit == -2) {
                                            output[op] = (byte) (value >> 4);
                                            op++;
                                            p = next;
                                            state = 4;
                                            continue;
                                        }
                                        if (digit != -1) {
                                            decoder.state = 6;
                                            break process;
                                        }
                                        break;
                                    case 3:
                                        if (digit >= 0) {
                                            value = value << 6 | digit;
                                            output[op + 2] = (byte) value;
                                            output[op + 1] = (byte) (value >> 8);
                                            output[op] = (byte) (value >> 16);
                                            op += 3;
                                            // A full group is written and state goes back to 0, so
                                            // the fast path can resume at the next character.
                                            p = next;
                                            state = 0;
                                            continue;
                                        }
                                        // After three digits (18 bits), a -2 completes two bytes
                                        // from the top 16 bits, and state 5 then accepts only
                                        // skipped characters.
                                        if (digit == -2) {
                                            output[op + 1] = (byte) (value >> 2);
                                            output[op] = (byte) (value >> 10);
                                            op += 2;
                                            state = 5;
                                            break;
                                        }
                                        if (digit != -1) {
                                            decoder.state = 6;
                                            break process;
                                        }
                                        break;
                                    case 4:
                                        if (digit == -2) {
                                            state++;
                                            break;
                                        }
                                        if (digit != -1) {
                                            decoder.state = 6;
                                            break process;
                                        }
                                        break;
                                    case 5:
                                        // Once the data is closed, any character other than a
                                        // skipped one fails, including another -2.
                                        if (digit != -1) {
                                            decoder.state = 6;
                                            break process;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                p = next;
                                continue;
                            }
                        }
                        // end of input: write out the remaining bits
                        switch (state) {
                            case 1:
                                decoder.state = 6;
                                break process;
                            case 2:
                                output[op] = (byte) (value >> 4);
                                op++;
                                break;
                            case 3:
                                output[op++] = (byte) (value >> 10);
                                output[op++] = (byte) (value >> 2);
                                break;
                            case 4:
                                decoder.state = 6;
                                break process;
                            default:
                                break;
                        }
                        decoder.state = state;
                        decoder.outputLength = op;
                        success = true;
                        break decode;
                    }
                }
                // This is reached only when the decoder had already failed or a bad character
                // broke out of the loop.
                success = false;
            }
            if (!success) {
                throw new IllegalArgumentException("bad base-64");
            }
            // Six digit characters decode to 3 + 1 = 4 bytes and fill their 4-byte buffer exactly,
            // so that buffer is returned as it is. Seven digits plus one skipped character give 5
            // bytes in a 6-byte buffer, so those bytes are copied out.
            if (decoder.outputLength == decoder.output.length) {
                data = decoder.output;
            } else {
                data = new byte[decoder.outputLength];
                System.arraycopy(decoder.output, 0, data, 0, decoder.outputLength);
            }
        } catch (Exception e) {
            data = null;
        }
        if (data == null || data.length == 0) {
            return null;
        }
        // The bytes are turned into text with the platform default charset, the same one getBytes
        // used for the input.
        return new String(data);
    }
}
