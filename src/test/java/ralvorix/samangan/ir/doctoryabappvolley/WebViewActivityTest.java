package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    // the "url" extra is loaded; without one nothing loads and a toast says so
    @Test
    public void loadsUrlExtraElseWarns() {
        String url = "https://clinic-portal.example/faq/?utoken=";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webViewMain)).getLastLoadedUrl());

        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertNull(shadowOf((WebView) empty.findViewById(R.id.webViewMain)).getLastLoadedUrl());
        assertEquals("آدرس صفحه مشخص نشده است", ShadowToast.getTextOfLatestToast());
    }
}
