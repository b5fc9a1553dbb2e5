package unnamed;

import androidx.annotation.Nullable;

public final class CodecDescriptor {

  public final String codecs;

  public CodecDescriptor(int profileIdc, int levelIdc, String codecs) {
    this.codecs = codecs;
  }

  /**
   * Reads the profile and level from the configuration record and builds the codecs string,
   * or returns null for an unsupported profile.
   */
  @Nullable
  public static CodecDescriptor fromBitstream(BitReader reader) {
    // Skips two bytes before the profile byte.
    reader.skipBytes(2);

    // The profile takes the upper seven bits; the lowest bit is the top bit of the level.
    int profileByte = reader.readUnsignedByte();
    int profileIdc = profileByte >> 1;
    // Example: bytes 0x11 and 0x18 give profile 8, level (3 | 32) = 35, and codecs "hev1.08.035".
    int levelIdc = ((reader.readUnsignedByte() >> 3) & 0x1f) | ((profileByte & 1) << 5);

    String codecTag;
    switch (profileIdc) {
      case 4:
      case 5:
      case 7:
        codecTag = "dvhe";
        break;
      case 8:
        codecTag = "hev1";
        break;
      case 9:
        codecTag = "avc3";
        break;
      default:
        return null;
    }

    // ".0" is prefixed whatever the width, so level 35 becomes "035".
    String codecs = codecTag + ".0" + profileIdc + ".0" + levelIdc;
    return new CodecDescriptor(profileIdc, levelIdc, codecs);
  }
}
