package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottomSheetSuccess;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottonSheetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {

    // a valid name and national code, or the "atb" box, go to the server, then to prefs
    @Test
    public void editGoesToServerThenPrefs() throws Exception {
        // A fresh account gives a token the server accepts; the prefs are checked only after the
        // success sheet, which waits for the server's answer.
        String[] account = Steps.freshAccount();
        Steps.logIn(account[0], account[1]);
        UserEditActivity a = start();
        assertEquals(account[0], text(a, R.id.lblMyPhoneNumber));
        assertEquals("0012345679", text(a, R.id.txtEditNationalCode));

        edit(a, "Sara Rahimi", "1234567891");
        assertEquals("اطلاعات شما با موفقیت ویرایش شد", Steps.sheet(a, BottomSheetSuccess.class));
        assertEquals("Sara Rahimi", Steps.prefs().getString("User_NameFamily", null));
        assertEquals("1234567891", Steps.prefs().getString("User_MelliCode", null));

        // Ticking the box puts the literal "atb" in the code field, and that text is saved as the
        // national code.
        a.findViewById(R.id.atbCheckBox).performClick();
        assertEquals("atb", text(a, R.id.txtEditNationalCode));
        a.findViewById(R.id.btnEditUser).performClick();
        assertEquals("اطلاعات شما با موفقیت ویرایش شد", Steps.sheet(a, BottomSheetSuccess.class));
        assertEquals("atb", Steps.prefs().getString("User_MelliCode", null));
    }

    @Test
    public void nationalCodeAndNameChecks() {
        // Every case below is refused with an alert sheet, so the name that logIn stored must
        // still be there at the end.
        Steps.logIn("09121112233", "no-such-token");
        UserEditActivity a = start();
        String wrong = "لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است";
        // 1234567891 is valid (sum 210, remainder 1, digit 1), while 1234567890 has the wrong last
        // digit; "Ali" is refused as a name without a family name.
        String[][] cases = {{"Sara Rahimi", " ", "کد ملی وارد نشده است"}, {"Sara Rahimi", "12345678901", "کد ملی 10 رقمی است ...."},
                {"Sara Rahimi", "2222222222", wrong}, {"Sara Rahimi", "1234567890", wrong},
                {"Ali", "1234567891", "نام و فامیلی وارد نشده است"}};
        for (String[] c : cases) {
            edit(a, c[0], c[1]);
            // The code is the assertion message, so a failure shows which case broke.
            assertEquals(c[1], c[2], Steps.sheet(a, BottonSheetAlertDialog.class));
        }
        assertEquals("مریم احمدی", Steps.prefs().getString("User_NameFamily", null));
    }

    @Test
    public void loginGateOnUserId() {
        // A missing user_id (putString with null removes the key) or a nine-digit one sends the
        // user to login and closes the screen; ten digits is let through.
        for (String id : new String[]{null, "091200000"}) {
            Steps.prefs().edit().putString("user_id", id).commit();
            UserEditActivity a = start();
            assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
        Steps.prefs().edit().putString("user_id", "0912000000").commit();
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    // the answer to an edit sent just before the screen closes is dropped, with its spinner
    @Test
    public void answerAfterCloseIsDropped() throws Exception {
        String[] account = Steps.freshAccount();
        Steps.logIn(account[0], account[1]);
        ActivityController<UserEditActivity> screen = Robolectric.buildActivity(UserEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class)).setup();
        edit(screen.get(), "Sara Rahimi", "1234567891");
        // The screen is destroyed while the edit is in flight; settle lets the answer arrive, and
        // it must not leave the spinner showing.
        screen.destroy();
        Steps.settle(2000);
        assertFalse(screen.get().progressDialog.isShowing());
    }

    private static UserEditActivity start() {
        return Robolectric.buildActivity(UserEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class)).setup().get();
    }

    private static void edit(UserEditActivity a, String name, String code) {
        ((EditText) a.findViewById(R.id.txtEditName)).setText(name);
        ((EditText) a.findViewById(R.id.txtEditNationalCode)).setText(code);
        a.findViewById(R.id.btnEditUser).performClick();
    }

    private static String text(UserEditActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
