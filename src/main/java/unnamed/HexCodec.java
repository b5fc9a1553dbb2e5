package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Hex text of a value's UTF-8 bytes, two lower-case digits a byte (the form SMS notification hashes
 * are compared in).
 */
public class HexCodec {

    public static String encode(String value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
