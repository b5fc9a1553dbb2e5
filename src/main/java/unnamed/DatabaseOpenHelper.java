package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.orm.SugarDb;

/**
 * Opens the app's Sugar database (the same file and tables as the records) for the queries that
 * read it with plain SQL.
 */
public class DatabaseOpenHelper extends SugarDb {

    public DatabaseOpenHelper(Context context) {
        super(context);
    }

    public SQLiteDatabase openDatabase() {
        return getDB();
    }
}
