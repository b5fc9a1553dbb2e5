/*
 * Stand-in for Couchbase Lite 2.x (com.couchbase.lite), written from this project's calls;
 * a query over every document of a database.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class From {
    private final Select select;
    private final DataSource dataSource;

    From(Select select, DataSource dataSource) {
        this.select = select;
        this.dataSource = dataSource;
    }

    public ResultSet execute() throws CouchbaseLiteException {
        Database database = dataSource.database;
        List<Result> rows = new ArrayList<>();
        for (String id : database.documentIds()) {
            Document document = database.getDocument(id);
            if (document == null) continue;
            Map<String, Object> row = new HashMap<>();
            for (SelectResult result : select.results) {
                String name = result.expression.name;
                row.put(name, result.expression == Meta.id ? id : document.properties.get(name));
            }
            rows.add(new Result(row));
        }
        return new ResultSet(rows);
    }
}
