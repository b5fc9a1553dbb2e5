/*
 * Immutable entry pairing a DRM scheme UUID with its data bytes and a secure-decryption flag; a
 * static flag records at class load whether the device matches two specific models.
 */
package unnamed;

import java.util.Objects;
import java.util.UUID;

public final class DrmSchemeData implements DrmSchemeEntry
{
    // True on Amazon devices of model AFTM or AFTB.
    private static final boolean isAmazonFireTv =
            Objects.equals("Amazon", MediaUtil.manufacturer)
                    && (Objects.equals("AFTM", MediaUtil.model)
                    || Objects.equals("AFTB", MediaUtil.model));

    public final UUID uuid;
    public final byte[] data;
    public final boolean requiresSecureDecryption;

    public DrmSchemeData(UUID uuid, byte[] data, boolean requiresSecureDecryption)
    {
        this.uuid = uuid;
        // Keeps the caller's array reference, so later changes to that array show here too.
        this.data = data;
        this.requiresSecureDecryption = requiresSecureDecryption;
    }

}
