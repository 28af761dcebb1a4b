package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserPanelActivityTest {

    // greeting, each row and the bottom nav
    @Test
    public void rowsAndNavigationOpenTheirScreens() {
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        UserPanelActivity a = start();
        // The greeting is built from User_NameFamily as logIn stored it.
        assertEquals("سلام مریم احمدی عــزیز", ((TextView) a.findViewById(R.id.txtUserNameFamily)).getText().toString());

        // The wallet gets the mobile, name and token as extras instead of reading them itself.
        Intent wallet = open(a, R.id.rowMyWallet, UserWalletActivity.class);
        assertEquals(Steps.MOBILE, wallet.getStringExtra("mob"));
        assertEquals("مریم احمدی", wallet.getStringExtra("name"));
        assertEquals(Steps.TOKEN, wallet.getStringExtra("utoken"));
        open(a, R.id.tblRowUserEdit, UserEditActivity.class);
        // Rows for web pages pass their address to WebViewActivity in the "url" extra.
        assertEquals("https://medsite.example/Users/Booked/", open(a, R.id.rowBooked, WebViewActivity.class).getStringExtra("url"));
        open(a, R.id.rowMyTellVisit, MyVisitCallActivity.class);
        assertEquals(Steps.MOBILE, open(a, R.id.rowMyNobats, MyNobatActivity.class).getStringExtra("mob"));
        assertEquals("https://medsite.example/ContactUs/?fromApp=yes", open(a, R.id.rowContactUs, WebViewActivity.class).getStringExtra("url"));

        // The comments row is disabled: it shows a toast and starts no screen.
        a.findViewById(R.id.rowMyComments).performClick();
        assertEquals("این گزینه در حال حاضر غیر فعال است", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.rowShareUserPanel).performClick();
        // Share goes through a chooser; the real send intent, carrying the site address as text,
        // is inside EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://medsite.example", share.getStringExtra(Intent.EXTRA_TEXT));

        BottomNavigationView nav = a.findViewById(R.id.btnNaigation);
        // The item at index 2 is checked on arrival, marking this screen in the bottom bar.
        assertTrue(nav.getMenu().getItem(2).isChecked());
        // item_2 opens the site and keeps the panel open; item_3 opens the nobats page and also
        // closes the panel.
        nav.setSelectedItemId(R.id.item_2);
        assertEquals("https://medsite.example/?app=y", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        assertFalse(a.isFinishing());
        nav.setSelectedItemId(R.id.item_3);
        assertEquals("https://medsite.example/Users/Nobats/", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        assertTrue(a.isFinishing());
    }

    // logout asks first, then clears the preferences and goes home
    @Test
    public void logoutAfterConfirmClearsPrefs() {
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        UserPanelActivity a = start();
        // The logout row only opens a dialog; its btnExitDialog confirms.
        a.findViewById(R.id.tblRowExit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnExitDialog).performClick();
        // Every preference is cleared, not only the login keys.
        assertTrue(Steps.prefs().getAll().isEmpty());
        assertEquals("شما با موفقیت از حساب کاربری خود خارج شدید", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectSearch.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginGateOnUserId() {
        // The same login gate as the edit screen: a missing or nine-digit user_id goes to login,
        // ten digits stays.
        for (String id : new String[]{null, "091200000"}) {
            Steps.prefs().edit().putString("user_id", id).commit();
            UserPanelActivity a = start();
            assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
        Steps.prefs().edit().putString("user_id", "0912000000").commit();
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    private static UserPanelActivity start() {
        return Robolectric.buildActivity(UserPanelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserPanelActivity.class)).setup().get();
    }

    /**
     * Clicks the row, checks which screen started and returns the intent for its extras;
     * getNextStartedActivity consumes it, so each call sees only its own click.
     */
    private static Intent open(UserPanelActivity a, int row, Class<?> screen) {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
