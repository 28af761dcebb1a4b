package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ralvorix.samangan.ir.doctoryabappvolley.Helpers.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ShowSingleDrInfoTest {

    /**
     * Starts the screen for id and runs the main looper until its progress dialog closes, so the
     * server's answer is bound before any view is read.
     */
    private static ShowSingleDrInfo open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSingleDrInfo.class).putExtra("id", id);
        ShowSingleDrInfo a = Robolectric.buildActivity(ShowSingleDrInfo.class, intent).setup().get();
        // Volley answers on its own threads and posts to the main looper; without this wait the
        // views would still hold their layout defaults.
        Steps.until(() -> !a.progressDialog.isShowing());
        return a;
    }

    // the doctor from the server; bookmark toggle in SQLite; comments, booking and bookmarks opened with their extras
    @Test
    public void showsDoctorTogglesBookmarkAndOpensTheRest() {
        ShowSingleDrInfo a = open("101");
        assertEquals("دکتر علی رضایی", ((TextView) a.findViewById(R.id.txtShowDrName)).getText().toString());
        assertEquals("قلب و عروق", ((TextView) a.findViewById(R.id.txtShowDrTakhasos)).getText().toString());
        assertEquals("02188001001", ((TextView) a.findViewById(R.id.txtShowDrPhone)).getText().toString());
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.ratingShowDr)).getRating(), 0.01f);

        Button bookmark = a.findViewById(R.id.btnShowDrBookmark);
        // The bookmark state is read through a separate helper, so each click must reach the
        // database, not only change the button label.
        DataBaseHelper db = new DataBaseHelper(a);
        // The first click adds the bookmark and the second removes it, and the label follows each
        // one.
        bookmark.performClick();
        assertTrue(db.IsBookMarked("101"));
        assertEquals("حذف از علاقه مندی ها", bookmark.getText().toString());
        bookmark.performClick();
        assertFalse(db.IsBookMarked("101"));
        assertEquals("افزودن به علاقه مندی ها", bookmark.getText().toString());

        // The comments and booking screens get the doctor's id and name from the server's answer,
        // not from the layout.
        a.findViewById(R.id.btnShowDrComments).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(DrCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("101", comments.getStringExtra("dr_id"));
        assertEquals("دکتر علی رضایی", comments.getStringExtra("dr_name"));

        Button nobat = a.findViewById(R.id.btnShowDrNobat);
        assertEquals(View.VISIBLE, nobat.getVisibility());
        nobat.performClick();
        Intent booking = shadowOf(a).getNextStartedActivity();
        assertEquals(NobatActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("101", booking.getStringExtra("id"));
        assertEquals("dr-rezaei", booking.getStringExtra("username"));
        assertEquals("دکتر علی رضایی", booking.getStringExtra("dr_name"));
        assertEquals("قلب و عروق", booking.getStringExtra("dr_takhasos"));

        a.findViewById(R.id.btnShowDrBookmarkedList).performClick();
        assertEquals(BookMarkedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // no booking for a doctor without HasNobat; an unknown doctor and a missing id are told
    @Test
    public void noBookingWithoutNobatAndUnknownOrMissingDoctor() {
        ShowSingleDrInfo a = open("103");
        assertEquals("دکتر حسن محمدی", ((TextView) a.findViewById(R.id.txtShowDrName)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnShowDrNobat).getVisibility());

        // The server has no doctor with this id, so the screen stays open with no doctor, refuses
        // to bookmark and stores nothing.
        ShowSingleDrInfo unknown = open("999");
        assertEquals("اطلاعات این پزشک یافت نشد", ShadowToast.getTextOfLatestToast());
        unknown.findViewById(R.id.btnShowDrBookmark).performClick();
        assertEquals("اطلاعات پزشک هنوز دریافت نشده است", ShadowToast.getTextOfLatestToast());
        assertFalse(new DataBaseHelper(unknown).IsBookMarked("999"));

        // With no "id" extra at all, the screen closes itself and shows a toast.
        ShowSingleDrInfo missing = Robolectric.buildActivity(ShowSingleDrInfo.class).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals("پزشک مورد نظر مشخص نشده است", ShadowToast.getTextOfLatestToast());
    }
}
