package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's plain SQL tables: the subclass queries database, the app's database opened
 * for it.
 */
public class BaseDao {

    protected SQLiteDatabase database;

    public BaseDao(Context context) {
        database = new DatabaseOpenHelper(context).openDatabase();
    }
}
