/*
 * Keeps the decryption parameters for one sample both in its own fields and in a platform
 * MediaCodec.CryptoInfo, which set fills in the same call. On API 24 and later, a nested holder
 * also pushes the encrypt and clear block pattern into that CryptoInfo; below 24 the pattern
 * counts exist only in the fields. The arrays are shared by reference with the CryptoInfo, so a
 * write through one is visible through the other.
 */
package unnamed;

import android.media.MediaCodec;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public final class CryptoInfoHolder {
    public final MediaCodec.CryptoInfo frameworkCryptoInfo;
    @Nullable
    public final PatternHolderV24 patternHolder;
    public int mode;
    @Nullable
    public byte[] key;
    @Nullable
    public byte[] iv;
    public int blocksToEncrypt;
    public int blocksToClear;
    @Nullable
    public int[] numBytesOfEncryptedData;
    @Nullable
    public int[] numBytesOfClearData;
    public int numSubSamples;

    public CryptoInfoHolder() {
        frameworkCryptoInfo = new MediaCodec.CryptoInfo();
        patternHolder = MediaUtil.SDK_INT >= 24 ? new PatternHolderV24(frameworkCryptoInfo) : null;
    }

    public MediaCodec.CryptoInfo getFrameworkCryptoInfo() {
        return frameworkCryptoInfo;
    }

    /**
     * Adds count to the first subsample's clear-byte total. With no array yet, it creates a
     * one-element array and hands that same array to the CryptoInfo. Example: no array and count 5
     * gives [5], and a further call with 3 gives [8]. numSubSamples is not changed here.
     */
    public void increaseClearDataFirst(int count) {
        if (count == 0) {
            return;
        }
        if (numBytesOfClearData == null) {
            numBytesOfClearData = new int[1];
            frameworkCryptoInfo.numBytesOfClearData = numBytesOfClearData;
        }
        numBytesOfClearData[0] += count;
    }

    public void set(
            int numSubSamples,
            int[] numBytesOfClearData,
            int[] numBytesOfEncryptedData,
            byte[] key,
            byte[] iv,
            int mode,
            int blocksToEncrypt,
            int blocksToClear) {
        this.numSubSamples = numSubSamples;
        this.numBytesOfClearData = numBytesOfClearData;
        this.numBytesOfEncryptedData = numBytesOfEncryptedData;
        this.key = key;
        this.iv = iv;
        this.mode = mode;
        this.blocksToEncrypt = blocksToEncrypt;
        this.blocksToClear = blocksToClear;

        MediaCodec.CryptoInfo frameworkCryptoInfo = this.frameworkCryptoInfo;
        frameworkCryptoInfo.numSubSamples = numSubSamples;
        frameworkCryptoInfo.numBytesOfClearData = numBytesOfClearData;
        frameworkCryptoInfo.numBytesOfEncryptedData = numBytesOfEncryptedData;
        frameworkCryptoInfo.key = key;
        frameworkCryptoInfo.iv = iv;
        frameworkCryptoInfo.mode = mode;
        // The holder exists whenever the constructor's identical SDK_INT test passed, and the null
        // check relies on that.
        if (MediaUtil.SDK_INT >= 24) {
            PatternHolderV24.applyPatternTo(Assertions.checkNotNull(patternHolder), blocksToEncrypt, blocksToClear);
        }
    }

    @RequiresApi(24)
    public static final class PatternHolderV24 {

        public final MediaCodec.CryptoInfo cryptoInfo;
        public final MediaCodec.CryptoInfo.Pattern pattern;

        public PatternHolderV24(MediaCodec.CryptoInfo cryptoInfo) {
            this.cryptoInfo = cryptoInfo;
            // One Pattern object is reused: applyPattern overwrites its counts and sets it on the
            // CryptoInfo again on each call.
            pattern = new MediaCodec.CryptoInfo.Pattern(0, 0);
        }

        public final void applyPattern(int blocksToEncrypt, int blocksToSkip) {
            pattern.set(blocksToEncrypt, blocksToSkip);
            cryptoInfo.setPattern(pattern);
        }

        public static void applyPatternTo(
                PatternHolderV24 patternHolder, int blocksToEncrypt, int blocksToClear) {
            patternHolder.applyPattern(blocksToEncrypt, blocksToClear);
        }
    }
}
