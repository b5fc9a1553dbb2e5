/*
 * Writes each received section as one key-frame sample on a metadata track, timed by the timestamp
 * adjuster's last adjusted timestamp. init must run before consume, since it sets the adjuster and
 * creates the output track with the initial format.
 */
package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;

/** Passes section data through to a {@link TrackOutput} as timestamped samples. */
public final class TimestampedPayloadReader implements SectionPayloadReader {
  public TrackOutput output;
  public Format format;
  public TimestampAdjuster timestampAdjuster;

  public TimestampedPayloadReader(String mimeType) {
    format = new Format.Builder().setSampleMimeType(mimeType).build();
  }

  @Override
  public void init(
      TimestampAdjuster timestampAdjuster, ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator idGenerator) {
    this.timestampAdjuster = timestampAdjuster;
    // A new id is generated before it is read, so each init claims a fresh track id.
    idGenerator.generateNewId();
    // Metadata track type.
    output = extractorOutput.track(idGenerator.getTrackId(), 4);
    output.format(format);
  }

  @EnsuresNonNull({"timestampAdjuster", "output"})
  public final void ensureInitialized() {
    Assertions.checkStateNotNull(timestampAdjuster);
    Util.castNonNull(output);
  }

  @Override
  public void consume(ParsableByteArray data) {
    ensureInitialized();
    long timeUs = timestampAdjuster.getTimestampOffsetUs();
    // Until the adjuster has an offset, sections are dropped without reading their data.
    if (timeUs == C.TIME_UNSET) {
      return;
    }
    // The format is rebuilt and re-sent only when the offset changes, so the output sees one
    // format per offset value.
    if (timeUs != format.subsampleOffsetUs) {
      format = format.buildUpon().setSubsampleOffsetUs(timeUs).build();
      output.format(format);
    }
    int sampleSize = data.bytesLeft();
    output.sampleData(data, sampleSize);
    output.sampleMetadata(timestampAdjuster.getLastAdjustedTimestampUs(), C.BUFFER_FLAG_KEY_FRAME, sampleSize, 0, null);
  }
}
