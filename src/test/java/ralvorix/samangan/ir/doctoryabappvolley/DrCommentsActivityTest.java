/*
 * Runs the doctor comments screen for a doctor id against the server and checks both the listed
 * comments and the rules for sending one. The open helper starts the screen with a doctor id and
 * name and waits until its progress dialog hides, so the list has loaded or failed. The send
 * helper types text and taps send, and a satisfaction face must be tapped beforehand for a comment
 * the server accepts. After an accepted comment the local database records that this user
 * commented on this doctor, and a record there stops a second one.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ralvorix.samangan.ir.doctoryabappvolley.Helpers.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DrCommentsActivityTest {

    private static DrCommentsActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrCommentsActivity.class)
                .putExtra("dr_id", id).putExtra("dr_name", "دکتر آزمون");
        DrCommentsActivity a = Robolectric.buildActivity(DrCommentsActivity.class, intent).setup().get();
        // The wait only ends once the dialog hides, so a load that never dismisses it keeps open
        // from returning.
        Steps.until(() -> !a.progressDialog.isShowing());
        return a;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void send(DrCommentsActivity a, String text) {
        ((EditText) a.findViewById(R.id.txtSendComment)).setText(text);
        a.findViewById(R.id.btnSendComment).performClick();
    }

    // comments with ratings and answers; a logged-in user sends one rated comment
    @Test
    public void listsCommentsAndSendsOne() {
        DrCommentsActivity a = open("101");
        assertEquals("نظر کاربران در مورد دکتر آزمون", ((TextView) a.findViewById(R.id.lblDrNameShowCm)).getText().toString());
        RecyclerView list = a.findViewById(R.id.listDrComments);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = Steps.row(list, 0);
        assertEquals("سارا م", text(first, R.id.lblDrCommentUserMob));
        // The comment text keeps its line break between the two sentences.
        assertTrue(text(first, R.id.lblDrCommentText).contains("دقیق و خوش برخورد.\nوقت کافی"));
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingDrComment)).getRating(), 0.01f);
        assertEquals(View.VISIBLE, first.findViewById(R.id.lblDrCommentAnsDr).getVisibility());
        assertTrue(text(first, R.id.lblDrCommentAnsDr).contains("سپاس از لطف شما"));
        View second = Steps.row(list, 1);
        // Comments without a rating or a doctor's answer hide those views instead of showing them
        // empty.
        assertEquals(View.GONE, second.findViewById(R.id.ratingDrComment).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.lblDrCommentAnsDr).getVisibility());
        View third = Steps.row(list, 2);
        assertEquals(View.GONE, third.findViewById(R.id.ratingDrComment).getVisibility());
        assertEquals("راضی بودم", text(third, R.id.lblDrCommentText).trim());

        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        a.findViewById(R.id.imgVerySatisfy).performClick();
        // System.nanoTime() makes the comment text differ on each run.
        send(a, "نظر آزمون " + System.nanoTime());
        assertEquals("نظر شما ثبت شد\nپیام ها پس از تایید نمایش داده می شوند", Steps.sheet(a));
        assertEquals("", ((EditText) a.findViewById(R.id.txtSendComment)).getText().toString());
        // The local record is keyed by doctor 101 and the logged-in mobile number.
        assertTrue(new DataBaseHelper(a).IsDrCommented(101, Steps.MOBILE));
    }

    // no spinner left without a doctor id; empty panel; login toast; no face, the server's refusal; once per doctor per user
    @Test
    public void emptyPanelLoginFaceAndOncePerDoctor() {
        // An empty doctor id must still end with the progress dialog hidden, or the wait in open
        // never returns.
        open("");
        DrCommentsActivity a = open("102");
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearEmtyDrComment).getVisibility());

        send(a, "بدون ورود");
        assertEquals("شما ابتدا باید وارد شوید", ShadowToast.getTextOfLatestToast());

        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        DataBaseHelper db = new DataBaseHelper(a);
        // Sent with no face tapped; the refusal arrives as a toast once the request ends, with no
        // sheet and no local record.
        send(a, "بدون چهره");
        Steps.until(() -> !a.progressDialog.isShowing());
        assertEquals("لطفا میزان رضایت خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertNull(Steps.shownSheet(a));
        assertFalse(db.IsDrCommented(102, Steps.MOBILE));

        // The local record alone is enough for the screen to refuse: it shows the sheet, and the
        // dialog is not showing right after the click.
        db.AddLastDrComment(102, Steps.MOBILE);
        a.findViewById(R.id.imgSatisfy).performClick();
        send(a, "دوباره");
        assertEquals("شما نظر خود را اعلام کرده اید و امکان ارسال مجدد وجود ندارد", Steps.sheet(a));
        assertFalse(a.progressDialog.isShowing());
    }
}
