/*
 * Checks that a browsable VIEW intent for the payment callback path resolves through the manifest
 * to MoshaverehCallBack. It then launches the screen with that intent and presses its back button,
 * which must start UserPanelActivity and finish the screen.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoshaverehCallBackTest {

    // the payment gateway's link opens this screen; back goes to the user panel
    @Test
    public void deepLinkOpensAndBackGoesToPanel() {
        // The BROWSABLE category is added because an activity matches an implicit intent only if
        // its filter declares every category the intent carries.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://clinic-app.example/Moshavereh/CallBack?tkn=vc16b3&status=ok"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals(MoshaverehCallBack.class.getName(), link.resolveActivity(pm).getClassName());

        // The same intent, query string included, is used to launch the activity.
        MoshaverehCallBack a = Robolectric.buildActivity(MoshaverehCallBack.class, link).setup().get();
        a.findViewById(R.id.mCallBackbtnBack).performClick();
        assertEquals(UserPanelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows that the back button also calls finish after it starts the panel.
        assertTrue(a.isFinishing());
    }
}
