package unnamed;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.InternalFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holder for gapless playback information.
 */
public final class GaplessInfoHolder {

  /**
   * The first 8-digit hex group is skipped. For example, " 00000000 00000210 00000A34" gives delay
   * 0x210 = 528 and padding 0xA34 = 2612.
   */
  public static final Pattern gaplessInfoPattern =
      Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

  public int encoderDelay;
  public int encoderPadding;

  public GaplessInfoHolder() {
    // -1 marks "unset". hasGaplessInfo needs both fields set, and the parsers always set both
    // together.
    encoderDelay = -1;
    encoderPadding = -1;
  }

  /** Returns whether the encoder delay and encoder padding are set. */
  public boolean hasGaplessInfo() {
    return encoderDelay != -1 && encoderPadding != -1;
  }

  /**
   * Sets the encoder delay and encoder padding from the second and third hex values of an
   * iTunSMPB comment, if at least one of them is positive.
   *
   * @param comment The comment text, starting with a space and 8-digit hex values.
   * @return Whether the encoder delay and the encoder padding are set.
   */
  public final boolean parseItunSmpb(String comment) {
    Matcher matcher = gaplessInfoPattern.matcher(comment);
    if (matcher.find()) {
      try {
        // Values above 7FFFFFFF overflow int and throw NumberFormatException, so such comments are
        // ignored.
        int encoderDelay = Integer.parseInt(MediaUtil.checkNotNull(matcher.group(1)), 16);
        int encoderPadding = Integer.parseInt(MediaUtil.checkNotNull(matcher.group(2)), 16);
        // If both values are 0, the fields are left unchanged and false is returned.
        if (encoderDelay > 0 || encoderPadding > 0) {
          this.encoderDelay = encoderDelay;
          this.encoderPadding = encoderPadding;
          return true;
        }
      } catch (NumberFormatException e) {
        // Do nothing.
      }
    }
    return false;
  }

  /**
   * Sets the encoder delay and encoder padding from the first iTunSMPB comment or internal frame
   * in the metadata that holds valid values. Returns whether the encoder delay and the encoder
   * padding are set.
   */
  public boolean findGaplessInfo(Metadata metadata) {
    // The first entry that parses wins. An iTunSMPB entry that fails to parse does not stop the
    // search.
    for (int i = 0; i < metadata.f(); i++) {
      Metadata.Entry entry = metadata.get(i);
      if (entry instanceof CommentFrame) {
        CommentFrame commentFrame = (CommentFrame) entry;
        if ("iTunSMPB".equals(commentFrame.g) && parseItunSmpb(commentFrame.h)) {
          return true;
        }
      } else if (entry instanceof InternalFrame) {
        InternalFrame internalFrame = (InternalFrame) entry;
        if ("com.apple.iTunes".equals(internalFrame.b)
            && "iTunSMPB".equals(internalFrame.g)
            && parseItunSmpb(internalFrame.h)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Sets the encoder delay and encoder padding from a packed integer (the bits above the 12 least
   * significant bits for the delay and the 12 least significant bits for the padding).
   *
   * @param encodedRepresentation value holding encoder delay and padding
   * @return Whether delay and padding are set (true only when at least one of them is positive)
   */
  public boolean setFromPackedValue(int encodedRepresentation) {
    // Padding takes the low 12 bits (0–4095). For example, (528 << 12) | 2612 = 2165300 unpacks to
    // delay 528 and padding 2612.
    int delay = encodedRepresentation >> 12;
    int padding = encodedRepresentation & ((1 << 12) - 1);
    if (delay > 0 || padding > 0) {
      encoderDelay = delay;
      encoderPadding = padding;
      return true;
    } else {
      return false;
    }
  }
}
