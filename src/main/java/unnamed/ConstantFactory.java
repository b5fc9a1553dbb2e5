package unnamed;

/**
 * A {@link ju1} that always returns the same value.
 */
public final class ConstantFactory implements ju1 {
    public final Object value;

    public ConstantFactory(Object value) {
        this.value = value;
    }

    public static ju1 of(Object value) {
        return new ConstantFactory(value);
    }

    @Override
    public Object create(gu1 actualType) {
        // Every call returns the same instance, after it is passed with the requested type to
        // fu1.m.
        Object a = this.value;
        fu1.m(a, actualType);
        return a;
    }
}
