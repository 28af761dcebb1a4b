/*
 * Tests NoInternetActivity's retry button while Robolectric's ConnectivityManager shadow controls
 * what the network looks like. With a disconnected mobile network and no active network, retry
 * keeps the screen open and shows a bottom sheet with the offline message. After a connected Wi-Fi
 * network is registered, retry finishes the screen.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NoInternetActivityTest {

    // retry keeps the screen and warns while offline, closes it once online
    @Test
    public void retryStaysOfflineAndClosesOnline() {
        NoInternetActivity activity = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        // The shadow of the activity's own ConnectivityManager is changed, so the screen reads the
        // states set here.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The mobile entry is registered as DISCONNECTED, and on the next line the active network
        // is cleared, before the first retry.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        network.setActiveNetworkInfo(null);

        activity.findViewById(R.id.btnTry).performClick();
        // Settling gives the bottom sheet's fragment transaction time to run before the fragment
        // list is read.
        Steps.settle(100);
        assertFalse(activity.isFinishing());
        // The warning sheet is read as fragment 0, with getView, after the offline retry.
        Fragment sheet = activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("اتصال به شبکه اینترنت برقرار نیست",
                ((TextView) sheet.getView().findViewById(R.id.txtAlertBottonSheet)).getText().toString());

        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.btnTry).performClick();
        // No settle follows this retry; finishing is checked right after the click.
        assertTrue(activity.isFinishing());
    }
}
