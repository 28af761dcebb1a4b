/*
 * Exercises the bookmarked doctors screen on data written through DataBaseHelper before the
 * activity opens. Each test builds its own activity, so the list reflects exactly the rows added
 * in that test; the last test adds none. The helpers build a row by calling the adapter's getView
 * with no view to reuse, so rows can be read and tapped without a layout pass. The tests check the
 * order, the name or specialty filter typed into the text field, deletion from the database with
 * its toast, and the view button handing the doctor id to ShowSingleDrInfo.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ralvorix.samangan.ir.doctoryabappvolley.Helpers.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BookMarkedActivityTest {

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String name(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.txtDrNameListBooked)).getText().toString();
    }

    // saved doctors newest first, filtered by name or specialty, deleted, viewed
    @Test
    public void listsFiltersDeletesAndViews() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Doctor 111 is added after 101, so newest first puts 111 at row 0 and 101 at row 1.
        db.AddToBookmarked(101, "علی رضایی", Steps.MOBILE, "قلب و عروق", "تهران");
        db.AddToBookmarked(111, "محمد جعفری", Steps.MOBILE, "پزشک عمومی", "تهران");
        BookMarkedActivity a = Robolectric.buildActivity(BookMarkedActivity.class).setup().get();
        ListView list = a.findViewById(R.id.BookedList);
        ListAdapter adapter = list.getAdapter();
        assertEquals(View.GONE, a.findViewById(R.id.LinearNoneBooked).getVisibility());
        assertEquals(2, adapter.getCount());
        assertEquals("محمد جعفری", name(list, 0));

        EditText filter = a.findViewById(R.id.txtFilterBooked);
        filter.setText("رضایی");
        assertEquals(1, adapter.getCount());
        assertEquals("علی رضایی", name(list, 0));
        // The second filter matches the specialty text rather than the name, so both fields are
        // searched.
        filter.setText("عمومی");
        assertEquals(1, adapter.getCount());
        assertEquals("محمد جعفری", name(list, 0));
        filter.setText("");
        assertEquals(2, adapter.getCount());

        // Row 1 holds doctor 101, so only that id leaves the database, and the toast names that
        // doctor.
        row(list, 1).findViewById(R.id.btnDeletFromBooked).performClick();
        assertFalse(db.IsBookMarked("101"));
        assertTrue(db.IsBookMarked("111"));
        assertEquals("دکتر علی رضایی از لیست علاقه مندی حذف شد", ShadowToast.getTextOfLatestToast());

        row(list, 0).findViewById(R.id.btnShowFromBooked).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowSingleDrInfo.class.getName(), view.getComponent().getClassName());
        assertEquals("111", view.getStringExtra("id"));
        // Opening a doctor from this screen also finishes it.
        assertTrue(a.isFinishing());
    }

    // a deleted doctor leaves the list and does not come back with the filter
    @Test
    public void deletedDoctorStaysGoneWhenFiltering() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        db.AddToBookmarked(101, "علی رضایی", Steps.MOBILE, "قلب و عروق", "تهران");
        db.AddToBookmarked(111, "محمد جعفری", Steps.MOBILE, "پزشک عمومی", "تهران");
        BookMarkedActivity a = Robolectric.buildActivity(BookMarkedActivity.class).setup().get();
        ListView list = a.findViewById(R.id.BookedList);
        // Deleting row 0 removes doctor 111; the city filter matches both doctors, so clearing it
        // again would bring 111 back if the filter worked on a list that still held it.
        row(list, 0).findViewById(R.id.btnDeletFromBooked).performClick();
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.txtFilterBooked)).setText("تهران");
        ((EditText) a.findViewById(R.id.txtFilterBooked)).setText("");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("علی رضایی", name(list, 0));
    }

    // the empty panel when nothing is saved
    @Test
    public void emptyPanelWhenNoneSaved() {
        BookMarkedActivity a = Robolectric.buildActivity(BookMarkedActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearNoneBooked).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bookedListLayout).getVisibility());
    }
}
