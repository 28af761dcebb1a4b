/*
 * Keeps two local SQLite tables: tblBookmarked rows written by AddToBookmarked, and dr_id/user_id
 * pairs written by AddLastDrComment. SQLiteOpenHelper runs onCreate on the first
 * getWritableDatabase call. On a version bump it runs onUpgrade, which drops both tables and
 * rebuilds them, discarding stored rows. Insert and delete methods report success as a boolean,
 * the Is methods test for any matching row, and the ShowAll methods return open cursors ordered
 * newest first.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "DrYabAppDB.db";
    /**
     * These names must match the table names written literally in onCreate, onUpgrade and
     * IsBookMarked; renaming a constant also means editing those strings.
     */
    public static final String TBL_BOOKMARKED = "tblBookmarked";
    public static final String tbl_LastCommented = "tblLastDrCommented";

    @Override
    public void onCreate(SQLiteDatabase db) {

        // NVARCHAR gets TEXT affinity in SQLite. id autoincrements, so a larger id means a later
        // insert, which the order by id desc queries rely on.
        String bookm = "CREATE TABLE tblBookmarked(id INTEGER PRIMARY KEY AutoIncrement ,dr_id INTEGER, DrName NVARCHAR, user_id NVARCHAR,dr_takhasos NVARCHAR, dr_city NVARCHAR)";
        String commented = "CREATE TABLE tblLastDrCommented(id INTEGER PRIMARY KEY AutoIncrement ,dr_id INTEGER, user_id NVARCHAR)";

        db.execSQL(bookm);
        db.execSQL(commented);


    }

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tblBookmarked");
        db.execSQL("DROP TABLE IF EXISTS tblLastDrCommented");
        onCreate(db);
    }

    public boolean AddToBookmarked(Integer id, String name, String uid, String takhasos, String City) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("dr_id", id);
        cv.put("DrName", name);
        cv.put("user_id", uid);
        cv.put("dr_takhasos", takhasos);
        cv.put("dr_city", City);

        // insert returns the new row id, or -1 on failure, and that is what the boolean reports.
        // No unique constraint exists, so the same dr_id can be stored twice.
        long resault = db.insert(TBL_BOOKMARKED, null, cv);

        return resault != -1;
    }

    public boolean AddLastDrComment(Integer id, String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("dr_id", id);
        cv.put("user_id", uid);

        long resault = db.insert(tbl_LastCommented, null, cv);

        return resault != -1;
    }

    public boolean IsDrCommented(Integer drID, String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        // drID is concatenated straight into the SQL, so a null drID becomes the literal null and
        // matches no row.
        Cursor cursor = db.rawQuery("select id from tblLastDrCommented where dr_id = " + drID + " and user_id = ?", new String[]{String.valueOf(uid)});
        boolean commented = cursor.getCount() > 0;
        cursor.close();
        return commented;
    }

    public boolean IsBookMarked(String dr_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches dr_id for any user_id. parseInt throws NumberFormatException when dr_id is null
        // or not numeric.
        Cursor cursor = db.rawQuery("select id from tblBookmarked where dr_id = " + Integer.parseInt(dr_id), null);

        boolean booked = cursor.getCount() > 0;
        cursor.close();
        return booked;

    }

    public boolean RemoveBooked(String DrID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with this dr_id at once and returns true if at least one row went.
        Integer res = db.delete(TBL_BOOKMARKED, "dr_id=?", new String[]{DrID});
        return res != 0;
    }

    public Cursor ShowAllBooked() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller receives an open cursor and is responsible for closing it.
        return db.rawQuery("select * from " + TBL_BOOKMARKED + " order by id desc", null);
    }

    public Cursor ShowAllCommented() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + tbl_LastCommented + " order by id desc", null);
    }


}
