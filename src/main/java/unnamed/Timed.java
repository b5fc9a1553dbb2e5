/*
 * Immutable pairing of a value with a time and its TimeUnit, compared and hashed on all three.
 */
package unnamed;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.TimeUnit;

public final class Timed<T> {
    @NonNull
    public final T value;
    public final long time;
    @NonNull
    public final TimeUnit unit;

    public Timed(@NonNull T value, long time, @NonNull TimeUnit unit) {
        this.value = value;
        this.time = time;
        // Only the unit is null-checked; hashCode still guards against a null value.
        ObjectChecks.requireNonNull(unit, "unit is null");
        this.unit = unit;
    }

    public long getTime() {
        return this.time;
    }

    @NonNull
    public T getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Timed)) {
            return false;
        } else {
            Timed<?> v = (Timed) other;
            // The same value and time with another unit is unequal.
            return ObjectChecks.isEqual(this.value, v.value) && this.time == v.time && ObjectChecks.isEqual(this.unit, v.unit);
        }
    }

    @Override
    public int hashCode() {
        int result = this.value != null ? this.value.hashCode() : 0;
        result *= 31;
        long u = this.time;
        // Folds the 64-bit time into an int; for example, time 2147483648 gives (int)(2147483648 ^
        // 1) = -2147483647.
        result += (int) (u ^ u >>> 31);
        result *= 31;
        result += this.unit.hashCode();
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "Timed[time=" + this.time + ", unit=" + this.unit + ", value=" + this.value + "]";
    }
}
