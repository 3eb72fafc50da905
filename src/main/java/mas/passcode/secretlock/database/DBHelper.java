/*
 * Keeps the app's theme catalogue in one SQLite table and gives the rest of the app read and write
 * calls on it. The table is built once from the index-matched column and type arrays in
 * DBInfo.Theme_Detail through createTable. Every public method opens the database, runs one
 * statement, and closes the database again in its finally block, so no connection is held between
 * calls. An SQLiteException is swallowed: write methods just return, and read methods return what
 * they had gathered, 0, or an empty list.
 */
package mas.passcode.secretlock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import mas.passcode.secretlock.database.DBInfo.Theme_Detail;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rma_passcodelockscreen.db";

    public DBHelper(Context context) {
        // Version 1 goes to SQLiteOpenHelper: a new file goes through onCreate, and an existing
        // file built under a different version number goes through onUpgrade on its next open.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS is requested, so running this against a file that already holds the table
        // leaves the table and its rows as they are.
        db.execSQL(createTable(Theme_Detail.TABLE_THEME_DETAIL, Theme_Detail.COLUMNS, Theme_Detail.TYPES, true));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards the theme table and every row in it when the stored version differs from the
        // one passed to the constructor.
        db.execSQL("DROP TABLE IF EXISTS " + Theme_Detail.TABLE_THEME_DETAIL);
    }

    /**
     * Turns a table name and index-matched column and type arrays into one CREATE TABLE statement;
     * for the theme table it yields "CREATE TABLE IF NOT EXISTS rma_table_theme_detail (_id
     * INTEGER PRIMARY KEY AUTOINCREMENT, theme_id INTEGER, theme_layout TEXT, ...);" with one
     * "name type" pair per column.
     */
    private String createTable(String tableName, String[] columns, String[] types, boolean create_if_not_exists) {
        // Each column needs exactly one type at the same index, and a statement with no columns is
        // not valid SQL, so null input, unequal lengths and empty arrays are rejected before
        // anything is built.
        if (tableName == null || columns == null || types == null || types.length != columns.length || types.length == 0)
            throw new IllegalArgumentException("Invalid parameters for creating table " + tableName);
        StringBuilder stringBuilder;
        if (create_if_not_exists)
            stringBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        else
            stringBuilder = new StringBuilder("CREATE TABLE ");
        stringBuilder.append(tableName);
        stringBuilder.append(" (");
        int n = columns.length;
        for (int i = 0; i < n; i++) {
            // The separator goes before every pair except the first, so no comma is left before
            // the closing parenthesis: columns a, b with types X, Y give "(a X, b Y".
            if (i > 0)
                stringBuilder.append(", ");
            stringBuilder.append(columns[i]).append(' ').append(types[i]);
        }

        stringBuilder.append(");");
        return stringBuilder.toString();
    }

    //insert data into table
    public void insertRecord(String tablename, ContentValues contentValues) {
        // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, so
        // the values are logged after the call whether or not a row was added.
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.insert(tablename, null, contentValues);
            Log.d("Insert Value :: ", "" + contentValues);
        } catch (SQLiteException e) {
            return;
        } finally {
            if (db != null)
                db.close();
        }
    }

    //Delete all data from table
    public void deleteRecord(String tablename) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // With a null where clause every row of the table is removed, not a single record.
            db.delete(tablename, null, null);
        } catch (SQLiteException e) {
            return;
        } finally {
            if (db != null)
                db.close();
        }
    }

    //Count the rows of the theme table
    public int checkData() {
        int count = 0;
        Cursor crDetail = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Every row is fetched just to read the cursor's size; an empty table leaves count at
            // 0, and a failed query also yields 0 through the catch.
            crDetail = db.rawQuery("SELECT * FROM " + Theme_Detail.TABLE_THEME_DETAIL, null);
            if (crDetail != null)
                if (crDetail.getCount() > 0) {
                    count = crDetail.getCount();
                }
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (db != null)
                db.close();
            if (crDetail != null)
                crDetail.close();
        }
        return count;
    }

    //Reset the select flag of every theme
    public void updateRecordTheme(String tablename, ContentValues contentValues, String wherec, String wherea) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        // select_flag is the only column written, and the update has no where clause, so it clears
        // the flag on every theme row while all other columns keep their values.
        cv.put(Theme_Detail.SELECT_FLAG, 0);

        try {
            db.update(Theme_Detail.TABLE_THEME_DETAIL, cv, null, null);
        } catch (SQLiteException e) {
            return;
        } finally {
            if (db != null)
                db.close();
        }
    }


    //Update data based on given column value and table name
    public void updateRecord(String tablename, ContentValues contentValues, String wherec, String wherea) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Builds a one-column equality filter with a bound argument: wherec "theme_id" and
            // wherea "12" give "theme_id=?" bound to "12", and every matching row is updated.
            // String.valueOf turns a null wherea into the text "null".
            String where = wherec + "=?";
            String[] where_param = {String.valueOf(wherea)};
            db.update(tablename, contentValues, where, where_param);
        } catch (SQLiteException e) {
            return;
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Reads the theme rows of one category, in cursor order, into Theme_Detail_Item objects; only
     * category IDs 1 to 7 reach an add, so any other value returns an empty list even when rows
     * match.
     */
    public ArrayList<Theme_Detail_Item> getThemeDetail(int categoryID) {
        Cursor crDetail = null;
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Theme_Detail_Item> arrTheme = new ArrayList<Theme_Detail_Item>();
        try {
            // i counts the rows already added for the category and picks the one position per
            // category at which a row is added twice.
            int i = 0;

            crDetail = db.rawQuery("SELECT * FROM " + Theme_Detail.TABLE_THEME_DETAIL + " WHERE " + Theme_Detail.CATEGORY_ID + "=" + categoryID, null);

            if (crDetail != null)
                if (crDetail.getCount() > 0) {
                    crDetail.moveToFirst();
                    do {
                        Theme_Detail_Item subTheme_Item = new Theme_Detail_Item();
                        subTheme_Item.setTheme_id(crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.THEME_ID)));
                        subTheme_Item.setTheme_layout(crDetail.getString(crDetail.getColumnIndex(Theme_Detail.THEME_LAYOUT)));
                        subTheme_Item.setTheme_url(crDetail.getString(crDetail.getColumnIndex(Theme_Detail.THEME_URL)));
                        subTheme_Item.setTheme_back(crDetail.getBlob(crDetail.getColumnIndex(Theme_Detail.THEME_BACK)));
                        subTheme_Item.setDisplay_image(crDetail.getString(crDetail.getColumnIndex(Theme_Detail.DISPLAY_IMAGE)));
                        subTheme_Item.setCategory_id(crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.CATEGORY_ID)));
                        subTheme_Item.setSelect_flag(crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.SELECT_FLAG)));
                        subTheme_Item.setDownload_flag(crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.DOWNLOAD_FLAG)));

                        // Worked case for category 1: rows 0 to 8 are appended; at the tenth row i
                        // is 9 and the list size is 9, so add(9, item) puts it last and the plain
                        // add appends it again, giving that row at indexes 9 and 10 and shifting
                        // later rows up by one. Since the size equals i when the check fires, the
                        // indexed add never falls outside the list. Categories 2 to 7 do the same
                        // at positions 5, 2, 5, 6, 6 and 13; a category with fewer rows gets no
                        // repeat.
                        if (categoryID == 1) {
                            if (i == 9) {
                                arrTheme.add(9, subTheme_Item);
                            }
                            arrTheme.add(subTheme_Item);
                            i++;
                        } else if (categoryID == 2) {
                            if (i == 5) {
                                arrTheme.add(5, subTheme_Item);
                            }
                            arrTheme.add(subTheme_Item);
                            i++;
                        } else if (categoryID == 3) {
                            if (i == 2) {
                                arrTheme.add(2, subTheme_Item);
                            }
                            arrTheme.add(subTheme_Item);
                            i++;
                        } else if (categoryID == 4) {
                            if (i == 5) {
                                arrTheme.add(5, subTheme_Item);
                            }
                            arrTheme.add(subTheme_Item);
                            i++;
                        } else if (categoryID == 5) {
                            if (i == 6) {
                                arrTheme.add(6, subTheme_Item);
                            }
                            arrTheme.add(subTheme_Item);
                            i++;
                        } else if (categoryID == 6) {
                            if (i == 6) {
                                arrTheme.add(6, subTheme_Item);
                            }
                            arrTheme.add(subTheme_Item);
                            i++;
                        } else if (categoryID == 7) {
                            if (i == 13) {
                                arrTheme.add(13, subTheme_Item);
                            }
                            arrTheme.add(subTheme_Item);
                            i++;
                        }
                    } while (crDetail.moveToNext());
                }
        } catch (SQLiteException e) {
            return arrTheme;
        } finally {
            if (db != null)
                db.close();
            if (crDetail != null)
                crDetail.close();
        }
        return arrTheme;
    }

    /**
     * Same row-to-object mapping as getThemeDetail over the whole table with no category filter;
     * the 53rd row (i == 52) is added twice the same way, so with 53 or more rows the list is one
     * entry longer than the table.
     */
    public ArrayList<Theme_Detail_Item> getAllTheme() {
        Cursor crDetail = null;
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Theme_Detail_Item> arrTheme = new ArrayList<Theme_Detail_Item>();
        try {
            int i = 0;
            crDetail = db.rawQuery("SELECT * FROM " + Theme_Detail.TABLE_THEME_DETAIL, null);
            Log.d("Count",String.valueOf(crDetail.getCount()));
            if (crDetail != null) {
                if (crDetail.getCount() > 0) {
                    crDetail.moveToFirst();
                    do {
                        Theme_Detail_Item subTheme_Item = new Theme_Detail_Item();
                        subTheme_Item.setTheme_id(crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.THEME_ID)));
                        subTheme_Item.setTheme_layout(crDetail.getString(crDetail.getColumnIndex(Theme_Detail.THEME_LAYOUT)));
                        subTheme_Item.setTheme_url(crDetail.getString(crDetail.getColumnIndex(Theme_Detail.THEME_URL)));
                        subTheme_Item.setTheme_back(crDetail.getBlob(crDetail.getColumnIndex(Theme_Detail.THEME_BACK)));
                        subTheme_Item.setDisplay_image(crDetail.getString(crDetail.getColumnIndex(Theme_Detail.DISPLAY_IMAGE)));
                        subTheme_Item.setCategory_id(crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.CATEGORY_ID)));
                        subTheme_Item.setSelect_flag(crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.SELECT_FLAG)));
                        subTheme_Item.setDownload_flag(crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.DOWNLOAD_FLAG)));
                        if(i == 52)
                            arrTheme.add(52, subTheme_Item);
                        arrTheme.add(subTheme_Item);
                        i++;
                    } while (crDetail.moveToNext());
                }
            }

        } catch (SQLiteException e) {
            return arrTheme;
        } finally {
            if (db != null)
                db.close();
            if (crDetail != null)
                crDetail.close();
        }
        return arrTheme;
    }

    /**
     * Returns the download_flag of the row with the given theme_id; if several rows match, the
     * loop leaves the last row's value, and no match or a failed query gives 0.
     */
    public int checkDownload(int theme_id) {
        int check = 0;
        Cursor crDetail = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            crDetail = db.rawQuery("SELECT * FROM " + Theme_Detail.TABLE_THEME_DETAIL + " WHERE " + Theme_Detail.THEME_ID + " = '" + theme_id + "'", null);
            if (crDetail != null) {
                if (crDetail.getCount() > 0) {
                    crDetail.moveToFirst();
                    do {
                        check = crDetail.getInt(crDetail.getColumnIndex(Theme_Detail.DOWNLOAD_FLAG));
                    } while (crDetail.moveToNext());
                }
            }
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (db != null)
                db.close();
            if (crDetail != null)
                crDetail.close();
        }
        return check;
    }

}
