/*
 * Offers one shared callback that, when the database is created, builds its tables through
 * DatabaseSchema.createTables.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public final class SchemaCreator implements DatabaseSchema.Callback {
    public static final SchemaCreator INSTANCE = new SchemaCreator();

    public static DatabaseSchema.Callback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.createTables(db);
    }
}
