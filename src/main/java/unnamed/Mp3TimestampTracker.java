/*
 * Derives MPEG audio timestamps from counted samples: the first frame's buffer time becomes the
 * base, and later frames add the samples seen so far. After an invalid header, buffer times pass
 * through unchanged until reset.
 */
package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

import java.nio.ByteBuffer;

public final class Mp3TimestampTracker {

  public long firstTimestampUs;
  public long sampleCount;
  public boolean invalidHeaderSeen;

  public void reset() {
    firstTimestampUs = 0;
    sampleCount = 0;
    invalidHeaderSeen = false;
  }

  public final long getSampleDurationUs(Format format) {
    return sampleCount * C.MICROS_PER_SECOND / format.sampleRate;
  }

  public long getAdjustedTimestampUs(Format format, DecoderInputBuffer buffer) {
    if (invalidHeaderSeen) {
      return buffer.timeUs;
    }
    int frameCount;
    {
      ByteBuffer byteBuffer = Assertions.checkNotNull(buffer.data);
      int sync = 0;
      for (int i = 0; i < 4; i++) {
        sync <<= 8;
        sync |= byteBuffer.get(i) & 0xFF;
      }
      frameCount = MpegAudioUtil.parseMpegAudioFrameSampleCount(sync);
      if (frameCount == C.LENGTH_UNSET) {
        invalidHeaderSeen = true;
        Log.w("C2Mp3TimestampTracker", "MPEG audio header is invalid.");
        return buffer.timeUs;
      }
    }
    if (sampleCount == 0) {
      firstTimestampUs = buffer.timeUs;
      // The first frame is offset by 529 samples.
      sampleCount = frameCount - 529L;
      return firstTimestampUs;
    } else {
      // The duration is taken before adding this frame, so the result is this frame's start. For
      // example, at 44100 Hz with 1152-sample frames, the first call leaves 623 samples and the
      // second returns the base plus 14126 µs.
      long sampleDurationUs = getSampleDurationUs(format);
      sampleCount += frameCount;
      return firstTimestampUs + sampleDurationUs;
    }
  }
}
