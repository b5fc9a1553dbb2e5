package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * TEA (Tiny Encryption Algorithm) for the card fields that AccountCard stores encrypted (pan and
 * expiry date): 64-bit blocks, 32 cycles, with this class's 128-bit key. The plain text is
 * prefixed by its byte length and padded with zeros to whole blocks; the result is Base64 text.
 * A null value is stored as null and read back as "".
 */
public final class TEA {

    private static final int DELTA = 0x9E3779B9;
    private static final int[] KEY = {0x4D42616E, 0x6B436172, 0x64537465, 0x614B6579};

    private TEA() {
    }

    public static String encrypt(String value) {
        if (value == null) return null;
        byte[] plain = value.getBytes(StandardCharsets.UTF_8);
        int length = (4 + plain.length + 7) / 8 * 8;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.putInt(plain.length).put(plain);
        buffer.rewind();
        ByteBuffer out = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            int v0 = buffer.getInt();
            int v1 = buffer.getInt();
            int sum = 0;
            for (int i = 0; i < 32; i++) {
                sum += DELTA;
                v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
                v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
            }
            out.putInt(v0).putInt(v1);
        }
        return Base64.encodeToString(out.array(), Base64.NO_WRAP);
    }

    public static String doDecrypt(String value) {
        if (value == null || value.isEmpty()) return "";
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(value, Base64.NO_WRAP));
        ByteBuffer out = ByteBuffer.allocate(buffer.remaining());
        while (buffer.remaining() >= 8) {
            int v0 = buffer.getInt();
            int v1 = buffer.getInt();
            int sum = DELTA * 32;
            for (int i = 0; i < 32; i++) {
                v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
                v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
                sum -= DELTA;
            }
            out.putInt(v0).putInt(v1);
        }
        out.rewind();
        int length = out.getInt();
        return new String(out.array(), 4, length, StandardCharsets.UTF_8);
    }
}
