/*
 * Stand-in for the Simorq NFC card library (ir.stts.rcllibrary; not served by Maven Central), written
 * from this project's calls.
 */
package ir.stts.rcllibrary.Utility;

public class utility {
    /** The bytes as upper-case hex digits, two a byte. */
    public String ByteToString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
