/*
 * Maps a playback time to byte positions using a seek table of sample numbers and file offsets.
 * getSeekPoints finds the last table entry at or before the requested sample and returns it alone,
 * or together with the following entry so the caller can bracket the target.
 */
package unnamed;

/**
 * {@link SeekMap} backed by a table of sample numbers and their byte offsets.
 */
public final class IndexSeekMap implements SeekMap {

    public final StreamMetadata index;
    public final long startOffset;

    public IndexSeekMap(StreamMetadata index, long startOffset) {
        this.index = index;
        this.startOffset = startOffset;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return index.getDurationUs();
    }

    @Override
    public SeekMapResult getSeekPoints(long timeUs) {
        Checks.checkNotNull(index.seekTable);
        StreamMetadata oggIndex = index;
        StreamMetadata.SeekTable oggIndexState = oggIndex.seekTable;
        long[] startTimes = oggIndexState.sampleNumbers;
        long[] startOffsets = oggIndexState.offsets;
        // The index is -1 when the target sample lies before the first entry, in which case sample
        // 0 at offset 0 is used.
        int targetSampleIndex = SearchUtil.binarySearchFloor(startTimes, oggIndex.getSampleNumber(timeUs), true, false);
        SeekPoint seekPoint = timeToPosition(targetSampleIndex == -1 ? 0 : startTimes[targetSampleIndex],
                targetSampleIndex == -1 ? 0 : startOffsets[targetSampleIndex]);
        if (seekPoint.timeUs == timeUs || targetSampleIndex == startTimes.length - 1) {
            return new SeekMapResult(seekPoint);
        } else {
            SeekPoint secondSeekPoint =
                    timeToPosition(startTimes[targetSampleIndex + 1], startOffsets[targetSampleIndex + 1]);
            return new SeekMapResult(seekPoint, secondSeekPoint);
        }
    }

    public final SeekPoint timeToPosition(long timeUs, long referencePosition) {
        // Converts a sample number to microseconds: with sampleRate 44100, sample 88200 gives
        // 88200 * 1000000 / 44100 = 2000000 µs; the table offset is shifted by startOffset.
        return new SeekPoint((timeUs * 1000000L) / index.sampleRate, startOffset + referencePosition);
    }

}
