package unnamed;

public final class LongArraySeekMap implements SeekMap {

    private final boolean seekable;

    /**
     * The offsets of the samples at each seek point.
     */
    private final long[] offsets;

    /**
     * The timestamps in microseconds for each sample.
     */
    private final long[] timesUs;

    private final long durationUs;

    /**
     * @param offsets    The offsets of the samples in each seek point.
     * @param timesUs    The timestamps in microseconds of each sample (one for each seek point).
     * @param durationUs The duration of the stream in microseconds.
     */
    public LongArraySeekMap(long[] offsets, long[] timesUs, long durationUs) {
        Checks.checkArgument(offsets.length == timesUs.length);
        int length = timesUs.length;
        this.seekable = length > 0;
        if (this.seekable && timesUs[0] > 0) {
            // If the first entry's time element is not already 0, create an extended array of offsets and
            // timesUs that do have the 0-time element.
            int extendedLength = length + 1;
            this.offsets = new long[extendedLength];
            this.timesUs = new long[extendedLength];
            System.arraycopy(offsets, 0, this.offsets, 1, length);
            System.arraycopy(timesUs, 0, this.timesUs, 1, length);
        } else {
            this.offsets = offsets;
            this.timesUs = timesUs;
        }
        this.durationUs = durationUs;
    }

    @Override
    public boolean isSeekable() {
        return seekable;
    }

    @Override
    public SeekMapResult getSeekPoints(long timeUs) {
        if (!seekable) {
            return new SeekMapResult(SeekPoint.START);
        }
        int targetSampleIndex = MediaUtil.binarySearch(timesUs, timeUs, true, true);
        SeekPoint firstSeekPoint = new SeekPoint(timesUs[targetSampleIndex], offsets[targetSampleIndex]);
        if (firstSeekPoint.timeUs == timeUs || targetSampleIndex == timesUs.length - 1) {
            return new SeekMapResult(firstSeekPoint);
        } else {
            SeekPoint secondSeekPoint =
                    new SeekPoint(timesUs[targetSampleIndex + 1], offsets[targetSampleIndex + 1]);
            return new SeekMapResult(firstSeekPoint, secondSeekPoint);
        }
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
