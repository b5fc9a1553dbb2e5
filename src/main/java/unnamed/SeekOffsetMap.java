package unnamed;

/**
 * A {@link SeekMap} that can also map a time to a byte offset.
 */
public interface SeekOffsetMap extends SeekMap {

    /**
     * Returns the byte offset for the given time.
     *
     * @param timeUs A seek time in microseconds.
     */
    long getOffsetForTimeUs(long timeUs);

    /**
     * Returns the byte offset of the first sync point, or -1 if unknown.
     */
    long getFirstSyncOffset();

    /**
     * A map of unknown duration that returns offset 0 for every time.
     */
    class UnseekableSeekMap extends SeekMapBase implements SeekOffsetMap {

        public UnseekableSeekMap() {
            super(-9223372036854775807L);
        }

        @Override
        public long getOffsetForTimeUs(long timeUs) {
            return 0;
        }

        @Override
        public long getFirstSyncOffset() {
            return -1L;
        }

    }

}
