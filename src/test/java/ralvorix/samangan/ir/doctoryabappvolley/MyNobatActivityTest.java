/*
 * Drives MyNobatActivity against appointment data from the server. book makes a real reservation
 * through the reception endpoint and returns its code. Steps.logIn stores the user's mobile and
 * token, and start launches the screen with the mobile as the "mob" extra. rowWithCode switches to
 * a tab, lays its RecyclerView out tall enough to hold every row, and returns the row whose code
 * text matches. The tests then cancel through the confirm dialog and check row counts, the empty
 * panel, the success bottom sheet, and the spinner after the screen is destroyed with a request
 * still pending.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottomSheetSuccess;

@RunWith(RobolectricTestRunner.class)
public class MyNobatActivityTest {

    // the current and past tabs list the server's appointments; only current ones can be
    // cancelled, and a cancel after the past tab was opened still leaves the current list
    @Test
    public void currentAndPastTabsFromServer() throws Exception {
        // The booking is made before logIn and start so that the new appointment already exists
        // when the list loads.
        String code = book(Steps.MOBILE, Steps.TOKEN);
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        MyNobatActivity a = start(Steps.MOBILE);
        // "771204" is expected among the current appointments and "562314" among the past ones.
        // Only the current row shows a cancel button.
        View current = rowWithCode(a, R.id.btnMyNobats, R.id.ListMyNobats, "771204");
        assertEquals(View.VISIBLE, current.findViewById(R.id.btnUserNobatCancel).getVisibility());
        View past = rowWithCode(a, R.id.btnBeforeMyNobats, R.id.ListBeforeMyNobats, "562314");
        assertEquals(View.GONE, past.findViewById(R.id.btnUserNobatCancel).getVisibility());
        // Opening the past tab makes its container visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearBeforMyNobats).getVisibility());

        RecyclerView list = a.findViewById(R.id.ListMyNobats);
        // The count is taken before cancelling so the wait below can look for exactly one row
        // fewer.
        int before = list.getAdapter().getItemCount();
        rowWithCode(a, R.id.btnMyNobats, R.id.ListMyNobats, code).findViewById(R.id.btnUserNobatCancel).performClick();
        // Pressing btnExitDialog in the confirm dialog goes ahead with the cancel, as the
        // shrinking count below shows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnExitDialog).performClick();
        Steps.until(() -> list.getAdapter().getItemCount() == before - 1);
        // The past tab's list is expected to still hold its single row after the current list
        // reloads.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.ListBeforeMyNobats)).getAdapter().getItemCount());
        // rowWithCode throws when no row matches, so this call asserts that "771204" is still
        // listed after the cancel.
        rowWithCode(a, R.id.btnMyNobats, R.id.ListMyNobats, "771204");
    }

    // an empty tab shows the empty panel; cancelling after the confirm dialog refreshes the list
    @Test
    public void emptyTabAndCancelAfterConfirm() throws Exception {
        // A fresh account holds only the booking made below, which is why the counts of one and
        // then zero hold.
        String[] account = Steps.freshAccount();
        String mob = account[0];
        String token = account[1];
        String code = book(mob, token);
        Steps.logIn(mob, token);
        MyNobatActivity a = start(mob);

        // The past tab is opened first. This account has no past appointments, so the empty panel
        // shows, and switching back to the current tab must hide it.
        a.findViewById(R.id.btnBeforeMyNobats).performClick();
        Steps.until(() -> a.findViewById(R.id.linearEmptyMyNobats).getVisibility() == View.VISIBLE);
        RecyclerView list = a.findViewById(R.id.ListMyNobats);
        View row = rowWithCode(a, R.id.btnMyNobats, R.id.ListMyNobats, code);
        assertEquals(View.GONE, a.findViewById(R.id.linearEmptyMyNobats).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());

        row.findViewById(R.id.btnUserNobatCancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("آیا از لغو پذیرش اطمینان دارید؟", ((TextView) confirm.findViewById(R.id.lblAlertDialog)).getText().toString());
        // Only showing the dialog leaves the row in place. It is removed only once the confirm
        // button is pressed.
        assertEquals(1, list.getAdapter().getItemCount());
        confirm.findViewById(R.id.btnExitDialog).performClick();
        // The toast shown after confirming must not contain the user's token.
        assertFalse(ShadowToast.getTextOfLatestToast().contains(token));
        Steps.until(() -> list.getAdapter().getItemCount() == 0);
        // The last fragment in the manager's list is taken as the newest. It must be the success
        // sheet whose text includes the cancelled code.
        Fragment sheet = a.getSupportFragmentManager().getFragments().get(a.getSupportFragmentManager().getFragments().size() - 1);
        assertTrue(sheet instanceof BottomSheetSuccess);
        assertEquals("نوبت شما با کد " + code + " لغو شد", ((TextView) sheet.requireView().findViewById(R.id.txtAlertBottonSheet)).getText().toString());
    }

    // the answer to a cancel confirmed just before the screen closes is dropped, with its spinner
    @Test
    public void answerAfterCloseIsDropped() throws Exception {
        String[] account = Steps.freshAccount();
        String code = book(account[0], account[1]);
        Steps.logIn(account[0], account[1]);
        // The screen is built through an ActivityController, unlike start, so the test keeps a
        // handle that can destroy it while the cancel request is pending.
        ActivityController<MyNobatActivity> screen = Robolectric.buildActivity(MyNobatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNobatActivity.class).putExtra("mob", account[0])).setup();
        rowWithCode(screen.get(), R.id.btnMyNobats, R.id.ListMyNobats, code).findViewById(R.id.btnUserNobatCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnExitDialog).performClick();
        // Destroying right after the confirm means the answer can only arrive after the screen is
        // gone. After Steps.settle(2000) the spinner must not be showing.
        screen.destroy();
        Steps.settle(2000);
        assertFalse(screen.get().progressDialog.isShowing());
    }

    private static String book(String mob, String token) throws Exception {
        // Reads the first free date and time for doctor 101 and subject 11 from the server's JSON
        // answer.
        JSONObject free = new JSONObject(Steps.call("https://doctor-yab.ir/Nobat/AjaxGetDatefromApp/?id=101&sub_id=11", ""));
        // The time is URL-encoded because it travels in a form body. The answer passed through
        // Steps.unwrap must contain "Code", and that value is returned as the appointment code.
        return Steps.unwrap(Steps.call("https://doctor-yab.ir/Nobat/AjaxSaveReceptionApp", "name=Sara+Test&tel=" + mob + "&username=101&SubID2=11&token=" + token
                + "&melli=" + Steps.nationalCode() + "&date=" + free.getString("FreeDate") + "&time=" + URLEncoder.encode(free.getString("FreeTime"), "UTF-8"))).getString("Code");
    }

    private static MyNobatActivity start(String mob) {
        // setup() takes the activity through creation to resumed, so its first list request is
        // sent before start returns.
        return Robolectric.buildActivity(MyNobatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNobatActivity.class).putExtra("mob", mob)).setup().get();
    }

    private static View rowWithCode(MyNobatActivity a, int tab, int listId, String code) {
        a.findViewById(tab).performClick();
        RecyclerView list = a.findViewById(listId);
        Steps.until(() -> list.getAdapter() != null);
        // A 20000-pixel height lets the RecyclerView lay out every row at once. The loop below can
        // then see the whole list and not only the rows that would fit on a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Returns the first laid-out child whose txtMyNobatCode text equals the code.
        for (int i = 0; i < list.getChildCount(); i++)
            if (code.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtMyNobatCode)).getText().toString())) return list.getChildAt(i);
        // Throwing AssertionError fails the calling test and names the missing code.
        throw new AssertionError("no row with code " + code);
    }
}
