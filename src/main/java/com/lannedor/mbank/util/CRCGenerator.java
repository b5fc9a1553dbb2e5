package com.lannedor.mbank.util;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * CRC-32 of a text, as lower-case hex: the check value a bank reply SMS carries for the request it answers.
 */
public class CRCGenerator {

    public static String encrypt(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }
}
