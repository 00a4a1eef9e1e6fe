/*
 * Base for a store kept in one database. A subclass names the file, the version, the tables and
 * the CREATE statements. In return it gets open and close, plus count, insert and update helpers,
 * and all of these work on the shared db field. open must run before any helper, because db stays
 * null until then. Table names, column names and where text are pasted into the SQL exactly as
 * written.
 */
package ye.diradio.radio;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * One SQLite file named by the subclass. With autoCreate, open() creates its tables when the file is
 * new, and drops and creates them again when the file's version differs from getDbVersion().
 * Values always go in as bound parameters.
 */
public abstract class DatabaseHelper {

    /**
     * A column name and its SQL type text. createTableSql writes the type verbatim after the name,
     * so it may also carry constraints.
     */
    protected static class ColumnDef {
        final String name;
        final String type;

        public ColumnDef(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    private final Context context;
    private final boolean autoCreate;
    /**
     * Null until open runs. Subclasses query through it directly.
     */
    protected SQLiteDatabase db;

    protected DatabaseHelper(Context context, boolean autoCreate) {
        this.context = context;
        this.autoCreate = autoCreate;
    }

    /**
     * The tables the rebuild drops. A table left out survives the drop, and a plain CREATE TABLE
     * for it then throws because it already exists.
     */
    protected abstract String[] getTableNames();

    protected abstract String[] getCreateStatements();

    public abstract String getDbFileName();

    public abstract int getDbVersion();

    public void open() {
        db = context.openOrCreateDatabase(getDbFileName(), Context.MODE_PRIVATE, null);
        int version = db.getVersion();
        // A new file reports version 0, so it is created without any drop. Example: a file at
        // version 1 with getDbVersion 2 drops every listed table, recreates them and stamps
        // version 2, and the stored rows are lost. Without autoCreate the file is used as found.
        if (autoCreate && version != getDbVersion()) {
            if (version != 0) {
                for (String table : getTableNames()) {
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                }
            }
            onCreate(db);
            // The version is stamped only after every CREATE succeeds. If one throws, the old
            // version stays, and the next open drops and tries again.
            db.setVersion(getDbVersion());
        }
    }

    public void close() {
        // Skips the close when open never ran. db keeps pointing at the closed database, so open
        // must run again before any further use.
        if (db != null) {
            db.close();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        for (String statement : getCreateStatements()) {
            db.execSQL(statement);
        }
    }

    /**
     * Example: table t with columns a INTEGER and b TEXT gives "CREATE TABLE t (a INTEGER, b
     * TEXT)". There is no IF NOT EXISTS clause.
     */
    protected String createTableSql(String table, ColumnDef... columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i].name).append(' ').append(columns[i].type);
        }
        return sql.append(")").toString();
    }

    protected long count(String table, String where, String[] whereArgs) {
        // Counts rows with the where text (written without the WHERE keyword) and its ? arguments.
        // A null where counts every row.
        return DatabaseUtils.queryNumEntries(db, table, where, whereArgs);
    }

    /**
     * Returns the new row's id.
     */
    protected int insert(String table, String[] columns, Object[] values) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
        // Example: columns name and url build "INSERT INTO t (name, url) VALUES (?, ?)". values
        // must follow the same order and length as columns.
        sql.append(String.join(", ", columns)).append(") VALUES (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        SQLiteStatement statement = db.compileStatement(sql.append(")").toString());
        try {
            bind(statement, 1, values);
            // executeInsert returns the new rowid, or -1 when the insert fails.
            return (int) statement.executeInsert();
        } finally {
            // Closed in finally, so the compiled statement is released even when binding or
            // execution throws.
            statement.close();
        }
    }

    /**
     * Returns the number of rows changed.
     */
    protected int update(String table, String[] columns, Object[] values, String where, String[] whereArgs) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i]).append(" = ?");
        }
        // Example: column fav with where "url = ?" gives "UPDATE t SET fav = ? WHERE url = ?".
        SQLiteStatement statement = db.compileStatement(sql.append(" WHERE ").append(where).toString());
        try {
            bind(statement, 1, values);
            // The SET values take indexes 1 to n and whereArgs start at n + 1, so every
            // placeholder in where must follow the SET ones.
            bind(statement, values.length + 1, whereArgs);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, int first, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            // SQLite parameter indexes start at 1. bindObjectToProgram chooses the bind call by
            // type: null, numbers, booleans as 1 or 0, byte arrays, and anything else as its
            // toString text.
            DatabaseUtils.bindObjectToProgram(statement, first + i, values[i]);
        }
    }
}
