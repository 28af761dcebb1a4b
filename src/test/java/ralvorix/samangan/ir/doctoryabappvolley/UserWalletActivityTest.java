package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
public class UserWalletActivityTest {

    // opened from the panel, shows the balance and sends a payout request to the server
    @Test
    public void balanceAndPayoutRequest() {
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        UserPanelActivity panel = Robolectric.buildActivity(UserPanelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserPanelActivity.class)).setup().get();
        panel.findViewById(R.id.rowMyWallet).performClick();
        UserWalletActivity a = Robolectric.buildActivity(UserWalletActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
        assertEquals("کیف پول مریم احمدی", text(a, R.id.txtUserNameFamily));
        Steps.until(() -> text(a, R.id.txtAmount).equals("250000 تومان"));

        request(a, "300000", "IR123456789012345678901234");
        assertEquals("مبلغ درخواستی از موجودی کیف پول (250000 تومان) بیشتر است", Steps.sheet(a));
    }

    // an empty wallet's text; empty fields are refused before any request
    @Test
    public void emptyWalletAndEmptyFieldsRefused() throws Exception {
        String[] account = Steps.freshAccount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWalletActivity.class).putExtra("mob", account[0]).putExtra("name", "Sara Test")
                .putExtra("utoken", account[1]);
        UserWalletActivity a = Robolectric.buildActivity(UserWalletActivity.class, intent).setup().get();
        Steps.until(() -> text(a, R.id.txtAmount).equals(" \uD83D\uDE1Fکیف پولت خالیه که !!"));

        for (String[] fields : new String[][]{{"", ""}, {"1000", ""}, {"", "IR123456789012345678901234"}}) {
            request(a, fields[0], fields[1]);
            assertEquals("شماره شبا و یا مبلغ به درستی وارد نشده است", Steps.sheet(a));
        }
    }

    // an answer that comes after the wallet is closed is dropped, with its spinner
    @Test
    public void answerAfterCloseIsDropped() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWalletActivity.class).putExtra("mob", Steps.MOBILE).putExtra("name", "مریم احمدی")
                .putExtra("utoken", "");
        ActivityController<UserWalletActivity> screen = Robolectric.buildActivity(UserWalletActivity.class, intent).create();
        request(screen.get(), "1000", "IR123456789012345678901234");
        screen.destroy();
        Steps.settle(2000);
        assertFalse(screen.get().progressDialog.isShowing());
    }

    private static void request(UserWalletActivity a, String amount, String sheba) {
        ((EditText) a.findViewById(R.id.txtHowMuchToBackPay)).setText(amount);
        ((EditText) a.findViewById(R.id.txtUserShaba)).setText(sheba);
        a.findViewById(R.id.btnUserRequestPay).performClick();
    }

    private static String text(UserWalletActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
