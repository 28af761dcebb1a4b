/*
 * Tests SelectSearch, the search home screen. It covers the static specialty list and its text
 * filter, and the province and city spinners whose choice is saved in shared preferences. It
 * checks specialty taps that start Activity_Searched_Dr with a specialty id "idT" and city id
 * "idC", and free-text search from the button and the keyboard. It also covers the link rows that
 * open WebViewActivity, bottom navigation, and exit on a second back press within two seconds.
 * tapSpecialty lays out the list and sends a touch down and up at a row's centre, then returns the
 * intent that was started.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralvorix.samangan.ir.doctoryabappvolley.Model.CityModel;
import ralvorix.samangan.ir.doctoryabappvolley.Model.Ostan;

@RunWith(RobolectricTestRunner.class)
public class SelectSearchTest {

    // filter the specialty list
    @Test
    public void specialtyFilterNarrowsAndRestores() {
        SelectSearch activity = Robolectric.buildActivity(SelectSearch.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ListTakhasosStatic);
        // Unfiltered, the list holds 46 specialties. A filter leaves 11, and clearing it brings
        // back all 46, so each filter pass starts from the full list and not from the last result.
        assertEquals(46, list.getAdapter().getItemCount());
        EditText filter = activity.findViewById(R.id.txtSearchInListTakhasos);
        filter.setText("جراح");
        assertEquals(11, list.getAdapter().getItemCount());
        filter.setText("");
        assertEquals(46, list.getAdapter().getItemCount());
    }

    // province, then city, is saved and sent with a tapped specialty
    @Test
    public void provinceThenCityIsSavedAndSent() {
        // A saved city name is expected as the first of the seven province entries.
        Steps.prefs().edit().putString("cityName", "کاشان").commit();
        SelectSearch activity = Robolectric.buildActivity(SelectSearch.class).setup().get();
        Spinner provinces = activity.findViewById(R.id.DropOstan);
        Steps.until(() -> provinces.getAdapter() != null);
        assertEquals(7, provinces.getAdapter().getCount());
        assertEquals("کاشان", ((Ostan) provinces.getAdapter().getItem(0)).getName());
        Spinner cities = activity.findViewById(R.id.DropCity);
        // The city spinner stays INVISIBLE until a province is picked.
        assertEquals(View.INVISIBLE, cities.getVisibility());

        // Settling before setSelection lets pending work from setup finish first.
        Steps.settle(200);
        provinces.setSelection(1);
        // Province 1 is expected to load four cities and make the city spinner visible.
        Steps.until(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, cities.getVisibility());
        assertEquals("شهریار", ((CityModel) cities.getAdapter().getItem(2)).getName());
        Steps.settle(200);
        // Picking a province alone leaves the saved city name as it was. Only a city selection
        // overwrites it.
        assertEquals("کاشان", Steps.prefs().getString("cityName", null));
        cities.setSelection(2);
        Steps.settle(100);
        // Selecting the city at position 2 saves its id "8" and its name.
        assertEquals("8", Steps.prefs().getString("cityID", null));
        assertEquals("شهریار", Steps.prefs().getString("cityName", null));

        // The first specialty sends idT "2" together with the city id "8" that was just saved.
        Intent results = tapSpecialty(activity, 0);
        assertEquals("2", results.getStringExtra("idT"));
        assertEquals("8", results.getStringExtra("idC"));
    }

    // with no city chosen a tapped (filtered) specialty goes with the saved city, else "7"
    @Test
    public void specialtyTapFallsBackToSavedCityThenDefault() {
        SelectSearch fresh = Robolectric.buildActivity(SelectSearch.class).setup().get();
        ((EditText) fresh.findViewById(R.id.txtSearchInListTakhasos)).setText("قلب");
        // The filter was applied first, so position 1 refers to the filtered list and gives idT
        // "1073". In the unfiltered activity below, position 1 gives "3".
        Intent results = tapSpecialty(fresh, 1);
        assertEquals(Activity_Searched_Dr.class.getName(), results.getComponent().getClassName());
        assertEquals("1073", results.getStringExtra("idT"));
        // With no city chosen and none saved, "7" is sent.
        assertEquals("7", results.getStringExtra("idC"));

        // A saved cityID is sent when no city is picked in the spinner.
        Steps.prefs().edit().putString("cityID", "20").commit();
        SelectSearch saved = Robolectric.buildActivity(SelectSearch.class).setup().get();
        results = tapSpecialty(saved, 1);
        assertEquals("3", results.getStringExtra("idT"));
        assertEquals("20", results.getStringExtra("idC"));
    }

    // search by text from the button and from the keyboard
    @Test
    public void textSearchOpensResultsWithQuery() {
        SelectSearch activity = Robolectric.buildActivity(SelectSearch.class).setup().get();
        EditText query = activity.findViewById(R.id.txt_q);
        query.setText("رضایی");
        activity.findViewById(R.id.btn_q).performClick();
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Searched_Dr.class.getName(), results.getComponent().getClassName());
        assertEquals("رضایی", results.getStringExtra("query_"));
        query.setText("قلب");
        // onEditorAction with IME_ACTION_SEARCH imitates the keyboard's search key, and the newer
        // query is the one sent.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("قلب", shadowOf(activity).getNextStartedActivity().getStringExtra("query_"));
    }

    // home links and bottom navigation
    @Test
    public void homeLinksAndNavigationOpenTheirScreens() {
        // Login stores the token that the first three links add as utoken.
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        SelectSearch activity = Robolectric.buildActivity(SelectSearch.class).setup().get();
        activity.findViewById(R.id.linearDoctorYabSelectSearch).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        int[] links = {R.id.LinearTellVisit, R.id.LinearGoSiteNobats, R.id.LinearFaq, R.id.LinearBlog};
        // Each link row opens WebViewActivity with its url. The blog link carries no token.
        String[] urls = {"https://clinic-portal.example/Moshavereh/List/?utoken=" + Steps.TOKEN,
                "https://clinic-portal.example/Search/?utoken=" + Steps.TOKEN,
                "https://clinic-portal.example/faq/?utoken=" + Steps.TOKEN, "https://blog.clinic-portal.example/"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("url"));
        }
        BottomNavigationView nav = activity.findViewById(R.id.btnNaigation);
        // item_1 must start UserPanelActivity and item_3 must start MyNobatActivity.
        nav.setSelectedItemId(R.id.item_1);
        assertEquals(UserPanelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.setSelectedItemId(R.id.item_3);
        assertEquals(MyNobatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // one back only warns; a second one within 2 s exits
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        SelectSearch activity = Robolectric.buildActivity(SelectSearch.class).setup().get();
        // The first back press only warns.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // After 2100 ms the two-second window has closed, so the next back press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The third press comes 1500 ms after the second, inside its window, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns null when the tap starts no activity.
     */
    private static Intent tapSpecialty(SelectSearch activity, int position) {
        RecyclerView list = activity.findViewById(R.id.ListTakhasosStatic);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(position);
        // The row's centre: left plus half the width, and top plus half the height.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which makes a short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(activity).getNextStartedActivity();
    }
}
