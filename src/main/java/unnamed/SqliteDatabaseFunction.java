/*
 * Holds a row id and entity for a later CursorParser step; apply casts its argument to
 * SQLiteDatabase, throwing ClassCastException otherwise, and delegates to
 * CursorParser.runWithDatabase.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final public class SqliteDatabaseFunction implements CursorParser.CursorFunction {
    public final long rowId;
    public final StoredEntity entity;

    public SqliteDatabaseFunction(long rowId, StoredEntity entity) {
        this.rowId = rowId;
        this.entity = entity;
    }

    public static CursorParser.CursorFunction create(long rowId, StoredEntity entity) {
        return new SqliteDatabaseFunction(rowId, entity);
    }

    @Override
    public Object apply(Object db) {
        return CursorParser.runWithDatabase(rowId, entity, (SQLiteDatabase) db);
    }
}
