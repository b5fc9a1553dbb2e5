/*
 * Supplies the string from StringModule.getValue() on each get, failing with the given message
 * when that value is null. create returns one shared instance held in Holder, which the JVM
 * initialises on first use.
 */
package unnamed;

public final class StringProvider implements Provider<String> {
    public static StringProvider create() {
        return Holder.getInstance();
    }

    public static String provideString() {
        return NullChecks.checkNotNull(
                StringModule.getValue(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provideString();
    }

    public static final class Holder {
        public static final StringProvider INSTANCE = new StringProvider();

        public static StringProvider getInstance() {
            return INSTANCE;
        }
    }
}
