package unnamed;

import androidx.annotation.Nullable;

/** Seeker that maps between times and byte positions using a VBRI table. */
public final class VbriSeeker implements SeekOffsetMap {

  public final long dataEnd;
  public final long[] timesUs;
  public final long[] offsets;
  public final long durationUs;

  public VbriSeeker(long[] offsets, long[] timesUs, long durationUs, long dataEnd) {
    this.offsets = offsets;
    this.timesUs = timesUs;
    this.durationUs = durationUs;
    this.dataEnd = dataEnd;
  }

  /**
   * Returns a new {@link VbriSeeker} for calculating seek positions from a VBRI tag, or null if the
   * tag is invalid.
   *
   * @param inputLength The file length so far, or -1 if unknown.
   * @param position The position (byte offset) of the start of the tag.
   * @param mpegAudioHeader {@link MpegHeader.MpegHeaderInfo} for the mpeg audio header this
   *     VBRI header is contained within.
   * @param vbriHeader The data holding the VBRI header.
   * @return A new {@link VbriSeeker} for seeking in the stream, or null if the VBRI tag is
   *     invalid.
   */
  @Nullable
  public static VbriSeeker parseVbri(
      long inputLength,
      long position,
      MpegHeader.MpegHeaderInfo mpegAudioHeader,
      ByteParser vbriHeader) {
    vbriHeader.skipBytes(10);
    int numFrames = vbriHeader.readInt();
    // Zero or negative frame counts give no usable table.
    if (numFrames <= 0) {
      return null;
    }
    int sampleRate = mpegAudioHeader.sampleRate;
    // numFrames * samplesPerFrame / sampleRate, in microseconds
    long durationUs = MediaUtil.scaleLargeTimestamp(numFrames,
            1_000_000L
                * (sampleRate >= 32000 ? 1152 : 576),
            sampleRate);
    int numEntries = vbriHeader.readUnsignedShort();
    int scale = vbriHeader.readUnsignedShort();
    int entrySize = vbriHeader.readUnsignedShort();
    vbriHeader.skipBytes(2);

    long minPts = position + mpegAudioHeader.frameSize;
    long[] timesUs = new long[numEntries];
    long[] offsets = new long[numEntries];
    // offsets[i] holds the i-th evenly spaced time and timesUs[i] the byte position of segment i.
    // That position is never before the end of the first frame.
    for (int i = 0; i < numEntries; i++) {
      offsets[i] = (i * durationUs) / numEntries;
      timesUs[i] = Math.max(position, minPts);
      int segmentSize;
      switch (entrySize) {
        case 1:
          segmentSize = vbriHeader.readUnsignedByte();
          break;
        case 2:
          segmentSize = vbriHeader.readUnsignedShort();
          break;
        case 3:
          segmentSize = vbriHeader.readUnsignedInt24();
          break;
        case 4:
          segmentSize = vbriHeader.readUnsignedIntToInt();
          break;
        // Entry sizes outside 1-4 bytes reject the whole tag.
        default:
          return null;
      }
      // A segment of 200 with scale 2 advances the position by 400 bytes.
      position += segmentSize * scale;
    }
    // A mismatch is only logged; the computed end position is still kept.
    if (inputLength != -1L && inputLength != position) {
      Log2.w("VbriSeeker",
          "VBRI data size mismatch: " + inputLength + ", " + position);
    }
    return new VbriSeeker(offsets, timesUs, durationUs, position);
  }

  @Override
  public long getOffsetForTimeUs(long timeUs) {
    return offsets[MediaUtil.binarySearchFloor(timesUs, timeUs, true, true)];
  }

  @Override
  public long getFirstSyncOffset() {
    return dataEnd;
  }

  @Override
  public SeekMapping.Result getSeekPoints(long timeUs) {
    int index = MediaUtil.binarySearchFloor(offsets, timeUs, true, true);
    SeekPosition seekPoint = new SeekPosition(offsets[index], timesUs[index]);
    // A single point is returned when it is at or past timeUs or is the last entry. Otherwise the
    // following entry is paired with it.
    if (seekPoint.timeUs >= timeUs || index == offsets.length - 1) {
      return new SeekMapping.Result(seekPoint);
    } else {
      SeekPosition secondSeekPoint = new SeekPosition(offsets[index + 1], timesUs[index + 1]);
      return new SeekMapping.Result(seekPoint, secondSeekPoint);
    }
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public boolean isSeekable() {
    return true;
  }
}
