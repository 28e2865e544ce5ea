package lam.project.tscanner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class TemperatureProvider extends ContentProvider {

    public static final String AUTHORITY = "lam.project.tscanner.TemperatureProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TemperatureProvider.CONTENT_TYPE);

    private static final String TEMPERATURE_TABLE = "Temperatures";
    private static final String DATABASE_NAME = "temperatures.db";
    private static final int DATABASE_VERSION = 1;
    private static final int TEMPERATURES_ALL = 1;
    private static final int TEMPERATURE_BY_LABEL = 2;
    private static final UriMatcher uriMatcher;
    public static final String CONTENT_TYPE = "temperatures";
    public static final String LABEL = "Label";
    public static final String VALUE = "Value";
    public static final String TIME = "Time";

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, CONTENT_TYPE, TEMPERATURES_ALL);
        // The "*" wildcard matches exactly one segment of any text. For example,
        // .../temperatures/kitchen yields TEMPERATURE_BY_LABEL with "kitchen" as path segment 1.
        uriMatcher.addURI(AUTHORITY, CONTENT_TYPE + "/*", TEMPERATURE_BY_LABEL);
    }

    private DatabaseHelper helper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        String seg;
        switch (uriMatcher.match(uri)) {
            case TEMPERATURES_ALL:
                count = db.delete(TEMPERATURE_TABLE,
                        selection,
                        selectionArgs);
                break;
            case TEMPERATURE_BY_LABEL:
                // For .../temperatures/kitchen, getPathSegments() returns ["temperatures",
                // "kitchen"], so index 1 is the label.
                seg = uri.getPathSegments().get(1);
                // The label is inlined as a quoted literal from sqlEscapeString, so selectionArgs
                // bind only to "?" placeholders in the caller's selection. Wrapping that selection
                // in parentheses after AND keeps any OR inside it limited to the chosen label.
                count = db.delete(TEMPERATURE_TABLE,
                        LABEL + " = " + DatabaseUtils.sqlEscapeString(seg) +
                                (!TextUtils.isEmpty(selection) ?
                                        " AND (" + selection + ")" :
                                        ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid URI " + uri
                );
        }
        // Observers hear about the change only when at least one row was removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same string for every URI, including URIs the matcher rejects.
        return CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // db.insert returns -1 on failure, for example a missing NOT NULL column or a Label that
        // already exists as primary key, so the else branch throws.
        long rowId = db.insert(TEMPERATURE_TABLE, null, values);
        if (rowId > 0) {
            // The returned URI ends in the inserted Label, so it matches TEMPERATURE_BY_LABEL and
            // can be passed straight to query, update or delete.
            Uri returnUri = Uri.parse(CONTENT_URI + "/" + values.getAsString(LABEL));
            getContext().getContentResolver().notifyChange(returnUri, null);
            return returnUri;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        // Opening the writable database here runs DatabaseHelper.onCreate on first use, so the
        // table exists before any request.
        return helper.getWritableDatabase() != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TEMPERATURE_TABLE);
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case TEMPERATURE_BY_LABEL:
                // The builder ANDs this escaped "Label = '<label>'" clause with the caller's
                // selection.
                queryBuilder.appendWhere(LABEL + " = ");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            // Every other URI, whether matched or not, leaves the rows filtered only by the
            // caller's selection.
            default:
                break;
        }
        return queryBuilder.query(db, projection,
                selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        String seg;
        switch (uriMatcher.match(uri)) {
            case TEMPERATURES_ALL:
                count = db.update(TEMPERATURE_TABLE, values,
                        selection,
                        selectionArgs);
                break;
            // Same label-plus-selection clause as in delete, with the same escaping and
            // parentheses.
            case TEMPERATURE_BY_LABEL:
                seg = uri.getPathSegments().get(1);
                count = db.update(TEMPERATURE_TABLE, values,
                        LABEL + " = " + DatabaseUtils.sqlEscapeString(seg) +
                                (!TextUtils.isEmpty(selection) ?
                                        " AND (" + selection + ")" :
                                        ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid URI " + uri
                );
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context c) {
            // Raising DATABASE_VERSION above 1 makes the next open run onUpgrade.
            super(c, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Label is the primary key, so each label holds at most one row and a repeated label
            // must be changed through update.
            db.execSQL("CREATE TABLE " + TEMPERATURE_TABLE + " ( " +
                    LABEL + " VARCHAR(10) PRIMARY KEY NOT NULL," +
                    VALUE + " VARCHAR(5) NOT NULL," +
                    TIME + " DATE NOT NULL" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // An upgrade discards every stored reading and recreates the table empty.
            db.execSQL("DROP TABLE IF EXISTS " + TEMPERATURE_TABLE);
            onCreate(db);
        }
    }
}
