/*
 * Exercises DataBaseHelper's local storage through the Robolectric application context. It covers
 * the bookmark table through its add, check, list and remove calls, and the record of which doctor
 * a user has commented on. Each test builds its own helper, and each assertion depends on the
 * calls before it having run in the order written.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    // bookmarks are added, listed newest first with their columns, and removed
    @Test
    public void bookmarksAddListNewestFirstAndRemove() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // A new helper holds no bookmark for "101". IsBookMarked and RemoveBooked take the id as a
        // string, while AddToBookmarked takes it as an int.
        assertFalse(db.IsBookMarked("101"));
        assertTrue(db.AddToBookmarked(101, "علی رضایی", "09120000000", "قلب و عروق", "تهران"));
        assertTrue(db.AddToBookmarked(102, "مریم کریمی", "09120000000", "قلب و عروق", "شهریار"));
        assertTrue(db.IsBookMarked("101"));
        // try-with-resources closes the cursor from ShowAllBooked before the removal steps run.
        try (Cursor c = db.ShowAllBooked()) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // Column 1 holds the doctor id, 2 the name, 4 the specialty and 5 the city. Doctor 102
            // was added last and is expected first.
            assertEquals("102", c.getString(1));
            assertEquals("مریم کریمی", c.getString(2));
            assertEquals("قلب و عروق", c.getString(4));
            assertEquals("شهریار", c.getString(5));
            c.moveToNext();
            assertEquals("101", c.getString(1));
        }
        assertTrue(db.RemoveBooked("101"));
        assertFalse(db.IsBookMarked("101"));
        assertTrue(db.IsBookMarked("102"));
        // A second removal of an id that is already gone is expected to return false.
        assertFalse(db.RemoveBooked("101"));
    }

    // the commented record is per doctor and per user
    @Test
    public void commentedRecordIsPerDoctorAndUser() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.IsDrCommented(101, "09120000000"));
        assertTrue(db.AddLastDrComment(101, "09120000000"));
        assertTrue(db.IsDrCommented(101, "09120000000"));
        // Changing either key, the doctor id here or the mobile number on the next line, gives
        // false, so a match needs both.
        assertFalse(db.IsDrCommented(102, "09120000000"));
        assertFalse(db.IsDrCommented(101, "09121111111"));
    }
}
