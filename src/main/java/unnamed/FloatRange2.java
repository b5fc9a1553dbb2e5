package unnamed;

public final class FloatRange2 {
    /**
     * Public and unchecked; nothing here keeps min <= max.
     */
    public float min, max;

    // Always throws; this check has no working body.
    public boolean contains(float f) {
        throw null;
    }
}
