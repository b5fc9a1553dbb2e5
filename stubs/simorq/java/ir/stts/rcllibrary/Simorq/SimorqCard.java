/*
 * Stand-in for the Simorq NFC card library (ir.stts.rcllibrary; not served by Maven Central), written
 * from this project's calls.
 */
package ir.stts.rcllibrary.Simorq;

public class SimorqCard {
    private final byte[] uid;

    public SimorqCard(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getUid() {
        return uid;
    }
}
