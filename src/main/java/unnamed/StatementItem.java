package unnamed;

import com.lannedor.mbank.databaseModel.Statement;

/**
 * A row of a statement list: a statement (type 1), the load-more/progress row (2) or the header
 * placeholder (3), which takes the height of the header above the list.
 */
public class StatementItem {
    private int type;
    private Statement statement;
    private int height;

    public StatementItem(int type) {
        this.type = type;
    }

    public StatementItem(Statement statement) {
        this.type = 1;
        this.statement = statement;
    }

    public int getType() {
        return type;
    }

    public int getViewType() {
        return type;
    }

    public Statement getStatement() {
        return statement;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeaderHeight(int height) {
        this.height = height;
    }
}
