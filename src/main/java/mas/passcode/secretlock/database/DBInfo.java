/*
 * Holds the SQL column-type strings and the name, columns and types of the single theme table that
 * DBHelper creates.
 */
package mas.passcode.secretlock.database;

public class DBInfo {

    private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String TYPE_INT_UNIQUE = "INTEGER UNIQUE";
    private static final String TYPE_LONG = "LONG";
    private static final String TYPE_TEXT = "TEXT";
    private static final String TYPE_INT = "INTEGER";
    private static final String TYPE_DATE = "DATE";
    private static final String TYPE_TIME = "TIME";
    private static final String TYPE_TEXT_NOT_NULL = "TEXT NOT NULL";
    private static final String TYPE_BLOB = "BLOB";
    private static final String TYPE_BOOLEAN = "INTEGER(1)";

    public DBInfo() {
    }


    /**
     * Names the theme table and its columns; DBHelper and GetDataService use these constants for
     * every query and ContentValues key. An existing database file keeps the column names it was
     * built with, because the table is created only when the file is new.
     */
    public static class Theme_Detail {
        public static final String _ID = "_id";
        public final static String TABLE_THEME_DETAIL = "rma_table_theme_detail";
        public static final String THEME_ID = "theme_id";
        public static final String THEME_LAYOUT = "theme_layout";
        public static final String DISPLAY_IMAGE = "display_image";
        public static final String THEME_URL = "theme_url";
        public static final String THEME_BACK = "theme_back";
        public static final String CATEGORY_ID = "category_id";
        public static final String SELECT_FLAG = "select_flag";
        public static final String DOWNLOAD_FLAG = "download_flag";

        /**
         * COLUMNS and TYPES pair up by index, nine entries each, and createTable rejects arrays of
         * unequal length: theme_back is the BLOB column, while theme_layout, display_image and
         * theme_url are TEXT.
         */
        public static final String[] COLUMNS = {_ID, THEME_ID, THEME_LAYOUT, DISPLAY_IMAGE, THEME_URL, THEME_BACK, CATEGORY_ID,SELECT_FLAG,DOWNLOAD_FLAG};
        public static final String[] TYPES = {TYPE_PRIMARY_KEY, TYPE_INT,
                TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_BLOB, TYPE_INT, TYPE_INT, TYPE_INT};

    }

}
