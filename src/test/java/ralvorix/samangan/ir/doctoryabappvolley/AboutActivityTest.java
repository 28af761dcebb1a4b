/*
 * Opens the about screen under Robolectric and checks its two labels against the package manager's
 * own values: the application label, and the installed versionName after the Persian word for
 * version and a space.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    // the app's name and its installed version
    @Test
    public void showsAppNameAndVersion() throws PackageManager.NameNotFoundException {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PackageManager packages = activity.getPackageManager();
        assertEquals(packages.getApplicationLabel(activity.getApplicationInfo()).toString(),
                ((TextView) activity.findViewById(R.id.txtAboutAppName)).getText().toString());
        // Flag 0 asks for no extra package details; getPackageInfo declares NameNotFoundException,
        // which is why the test method has a throws clause.
        String version = packages.getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("نسخه " + version, ((TextView) activity.findViewById(R.id.txtAboutVersion)).getText().toString());
    }
}
