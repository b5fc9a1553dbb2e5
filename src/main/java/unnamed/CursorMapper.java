/*
 * Adapts CursorParser.parseCursor to the CursorFunction interface through one shared instance.
 */
package unnamed;

import android.database.Cursor;

public final class CursorMapper implements CursorParser.CursorFunction {

    public static final CursorMapper INSTANCE = new CursorMapper();

    public static CursorParser.CursorFunction getInstance(){
        return INSTANCE;
    }

    @Override
    public Object apply(Object cursor) {

        // Casting a non-Cursor argument throws ClassCastException.
        return CursorParser.parseCursor((Cursor) cursor);
    }
}
