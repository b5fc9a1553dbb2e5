package unnamed;

/**
 * Mutable holder for a single long value.
 */
public final class ByteOffset {
    /**
     * Plain field with no synchronization; callers read and write it directly.
     */
    public long offset;
}
