package unnamed;

import com.orm.query.Select;

/**
 * A Sugar query on one record class: the callers start it with from/of, narrow it with a where
 * clause whose values are '?' parameters, then read list, first or count.
 */
public class DatabaseQuery2<T> extends Select<T> {

    public DatabaseQuery2(Class<T> record) {
        super(record);
    }

    public static <T> DatabaseQuery2<T> from(Class<T> record) {
        return new DatabaseQuery2<>(record);
    }

    public static <T> DatabaseQuery2<T> of(Class<T> record) {
        return new DatabaseQuery2<>(record);
    }

    public DatabaseQuery2<T> whereArgs(String whereClause, String[] args) {
        where(whereClause, args);
        return this;
    }
}
