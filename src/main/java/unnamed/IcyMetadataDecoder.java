package unnamed;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes ICY stream messages.
 */
public final class IcyMetadataDecoder extends SimpleMetadataDecoder {

  /**
   * Matches key='value'; pairs. The lazy groups stop each match at the first "';", and DOTALL lets
   * values span line breaks.
   */
  public static final Pattern STREAM_INFO_PATTERN =
      Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

  /**
   * Both decoders are reused and reset after each call. A CharsetDecoder keeps state, so one
   * instance is not for concurrent use.
   */
  public final CharsetDecoder utf8Decoder;
  public final CharsetDecoder latin1Decoder;

  public IcyMetadataDecoder() {
    utf8Decoder = TextCharsets.UTF_8.newDecoder();
    latin1Decoder = TextCharsets.ISO_8859_1.newDecoder();
  }

  @Override
  public Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
    // decodeBuffer always rewinds the buffer, so the raw copy below reads from the start.
    String icyString = decodeBuffer(buffer);
    byte[] rawMetadata = new byte[buffer.limit()];
    buffer.get(rawMetadata);
    if (icyString == null) {
      // The data couldn't be decoded as UTF-8 or Latin1, so only the raw bytes are returned.
      return new Metadata(new IcyInfo(rawMetadata, /* title= */ null, /* url= */ null));
    }
    Matcher matcher = STREAM_INFO_PATTERN.matcher(icyString);
    String title = null;
    String url = null;
    int position = 0;
    // Each search starts where the previous match ended. If a key repeats, its last value wins.
    while (matcher.find(position)) {
      // Keys are lower-cased, so "StreamTitle" and "streamtitle" both match.
      String key = MediaUtil.toLowerInvariant(matcher.group(1));
      String value = matcher.group(2);
      if (key != null) {
        switch (key) {
          case "streamtitle":
            title = value;
            break;
          case "streamurl":
            url = value;
            break;
          default:
            // ignore
            break;
        }
      }
      position = matcher.end();
    }
    return new Metadata(new IcyInfo(rawMetadata, title, url));
  }

  /**
   * Tries to decode the buffer first using UTF-8 and then ISO-8859-1 (Latin1) if UTF-8 decoding
   * fails. Returns null if the buffer could not be decoded with either character set.
   */
  @Nullable
  public final String decodeBuffer(ByteBuffer buffer) {
    try {
      return utf8Decoder.decode(buffer).toString();
    } catch (CharacterCodingException e) {
      // Not UTF-8, so try ISO-8859-1 (Latin1).
    } finally {
      // Runs on success and on failure, so the Latin1 attempt and the caller both see the whole
      // buffer.
      utf8Decoder.reset();
      ((Buffer) buffer).rewind();
    }
    try {
      return latin1Decoder.decode(buffer).toString();
    } catch (CharacterCodingException e) {
      // Giving up.
      return null;
    } finally {
      latin1Decoder.reset();
      ((Buffer) buffer).rewind();
    }
  }
}
