package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    // terms dialog, register, then the device's SMS fills and submits the code (not a one-line SMS)
    @Test
    public void registerThenDeviceSmsLogsIn() {
        UserLoginActivity a = start();
        // The terms link has no id used here; it is the last child of the login form's parent, so
        // moving it in the layout breaks this step.
        ViewGroup page = (ViewGroup) a.findViewById(R.id.LinearUserLogin).getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) terms.findViewById(R.id.lblAlertDialog)).getText().toString().contains("حریم خصوصی"));
        terms.findViewById(R.id.btnExitDialog).performClick();
        assertFalse(terms.isShowing());

        String mob = Steps.randomMobile();
        a.findViewById(R.id.btnGoRegister).performClick();
        register(a, mob, "Sara Test", "secret1");
        Steps.until(() -> a.findViewById(R.id.LinearCheckCodeRegister).getVisibility() == View.VISIBLE);
        String sms = Steps.lastSms();
        assertTrue(sms.contains(mob));
        // This first broadcast carries only the SMS's first line, which has no code, so the code
        // field must stay empty.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms.split("\n")[0]));
        // settle rather than until, because the check is that nothing changed.
        Steps.settle(100);
        assertEquals("", text(a, R.id.txtRegCode));

        // The full SMS lets the app fill in the code and submit it without a click.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        Steps.until(() -> mob.equals(Steps.prefs().getString("user_id", null)));
        // The field holds the digits of the SMS's second line, the same code freshAccount
        // extracts.
        assertEquals(sms.split("\n")[1].replaceAll("[^0-9]", ""), text(a, R.id.txtRegCode));
        assertEquals("Sara Test", Steps.prefs().getString("User_NameFamily", null));
        assertFalse(Steps.prefs().getString("utoken", "").isEmpty());
        assertEquals(UserPanelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // login by mobile, code step with its 2-minute countdown, resend, code check
    @Test
    public void loginByMobileCountdownResendAndCodeCheck() {
        UserLoginActivity a = start();
        // Four digits is refused locally with a toast before any request.
        type(a, R.id.txtUsername, "0912");
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals("شماره همراه را به صورت صحیح وارد کنید", ShadowToast.getTextOfLatestToast());

        // With the spaces removed this is Steps.MOBILE, the seeded account that the later login
        // expects.
        type(a, R.id.txtUsername, "0912 000 0000");
        a.findViewById(R.id.btnLogin).performClick();
        Steps.until(() -> a.findViewById(R.id.LinearCheckCodeRegister).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.LinearUserLogin).getVisibility());
        // The countdown starts at two minutes, and a tick may already have passed when it is read,
        // hence 01:5x.
        assertTrue(text(a, R.id.txtTimer).matches("02:00|01:5\\d"));
        View resend = a.findViewById(R.id.btnSendCodeAgain);
        assertEquals(View.GONE, resend.getVisibility());
        // 121 s of looper time is one second past the countdown, so the timer shows 00:00 and
        // resend appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("00:00", text(a, R.id.txtTimer));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // Resend hides its button again and restarts the count.
        Steps.until(() -> resend.getVisibility() == View.GONE);
        assertTrue(text(a, R.id.txtTimer).matches("02:00|01:5\\d"));

        // Fewer than 4 digits is caught locally by a sheet; "0000" reaches the server and is
        // refused with a toast, leaving no one logged in.
        type(a, R.id.txtRegCode, "12");
        a.findViewById(R.id.btnCheckRegCode).performClick();
        assertEquals("کد باید 4 رقمی باشد", Steps.sheet(a));
        type(a, R.id.txtRegCode, "0000");
        a.findViewById(R.id.btnCheckRegCode).performClick();
        Steps.until(() -> "کد وارد شده صحیح نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Steps.prefs().contains("user_id"));
        // The newest SMS is the one the resend produced, so its code is the one the server
        // accepts.
        type(a, R.id.txtRegCode, Steps.lastSms().split("\n")[1].replaceAll("[^0-9]", ""));
        a.findViewById(R.id.btnCheckRegCode).performClick();
        Steps.until(() -> Steps.MOBILE.equals(Steps.prefs().getString("user_id", null)));
        assertEquals("مریم احمدی", Steps.prefs().getString("User_NameFamily", null));
        assertEquals("0012345679", Steps.prefs().getString("User_MelliCode", null));
        // A login stores the account's saved name and national code, not anything typed on this
        // screen.
        assertEquals(UserPanelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationChecks() {
        UserLoginActivity a = start();
        a.findViewById(R.id.btnGoRegister).performClick();
        // Each call fills all three fields, and the checks run in order: mobile, name, password
        // presence, then length.
        register(a, "0912", "", "");
        assertEquals("شماره موبایل اشتباه است", Steps.sheet(a));
        register(a, "09121234567", "", "");
        assertEquals("نام و فامیلی وارد نشده است", Steps.sheet(a));
        register(a, "09121234567", "Ali Test", "");
        assertEquals("کلمه عبور وارد نشده است", Steps.sheet(a));
        register(a, "09121234567", "Ali Test", "12345");
        // Five characters is refused, and the message asks for more than 5.
        assertEquals("کلمه عبور باید بیش از 5 حرف باشد", Steps.sheet(a));
        // The seeded mobile is already registered, so the server refuses it and the code step
        // stays hidden.
        register(a, Steps.MOBILE, "Ali Test", "123456");
        assertEquals("این شماره قبلا ثبت نام کرده است، از بخش ورود وارد شوید", Steps.sheet(a));
        assertEquals(View.GONE, a.findViewById(R.id.LinearCheckCodeRegister).getVisibility());
    }

    @Test
    public void checkValidMob() {
        UserLoginActivity a = start();
        // The leading 0 is optional, dashes are ignored and 094 is accepted; a 099 prefix, ten
        // digits with a leading 0, and 08 are refused.
        for (String ok : new String[]{"09121234567", "9121234567", "912-123-4567", "09411234567"})
            assertTrue(ok, a.CheckValidMob(ok));
        for (String bad : new String[]{"09991234567", "0912123456", "08121234567"})
            assertFalse(bad, a.CheckValidMob(bad));
    }

    @Test
    public void nationalCodeCheck() {
        UserLoginActivity a = start();
        String wrong = "لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است";
        // The cases are a blank, nine digits, one repeated digit, and a wrong check digit
        // (0012345679 is the valid one: sum 112, remainder 2, digit 9).
        String[][] cases = {{" ", "کد ملی وارد نشده است"}, {"001234567", "کد ملی 10 رقمی است ...."},
                {"1111111111", wrong}, {"0012345678", wrong}};
        for (String[] c : cases) {
            assertFalse(c[0], a.ValidMelliCode(c[0]));
            // Each refusal also shows a sheet, and sheet() closes it before the next case.
            assertEquals(c[1], Steps.sheet(a));
        }
        assertTrue(a.ValidMelliCode("0012345679"));
    }

    // the answer to a registration sent just before the screen closes is dropped
    @Test
    public void answerAfterCloseIsDropped() {
        ActivityController<UserLoginActivity> screen = Robolectric.buildActivity(UserLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class)).setup();
        screen.get().findViewById(R.id.btnGoRegister).performClick();
        register(screen.get(), Steps.MOBILE, "Ali Test", "123456");
        // The screen is destroyed while the registration is in flight; settle lets the answer
        // arrive, and it must not leave the spinner showing.
        screen.destroy();
        Steps.settle(2000);
        assertFalse(screen.get().progressDialog.isShowing());
    }

    private static UserLoginActivity start() {
        return Robolectric.buildActivity(UserLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class)).setup().get();
    }

    private static void register(UserLoginActivity a, String mob, String name, String pass) {
        type(a, R.id.txtUsernameRegister, mob);
        type(a, R.id.txtNameRegister, name);
        type(a, R.id.txtPasswordRegister, pass);
        a.findViewById(R.id.btnRegister).performClick();
    }

    private static void type(UserLoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(UserLoginActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
