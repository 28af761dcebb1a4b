/*
 * Drives the doctor search results screen under Robolectric against the server its requests reach,
 * and checks which rows, chips, panels and request addresses it produces. The open helper starts
 * the screen with string extras and hooks a listener into the activity's Volley queue. The hook
 * records every queued address in sent and keeps unfinished requests in pending. The quiet and
 * reloadBy helpers use that state to wait until loading has stopped or a new first page has
 * arrived, so assertions never read a half-filled list. The rows helper measures and lays out the
 * list by hand, because no window draws it during a test.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.ListSearchedDrAdapter;

@RunWith(RobolectricTestRunner.class)
public class Activity_Searched_DrTest {
    private static final String SPINNER = "robolectric.useRealSpinnerSelection";
    /**
     * Requests queued but not yet finished; the queue's listener adds and removes them while the
     * test thread reads them, so the set is synchronized.
     */
    private final Set<Request<?>> pending = Collections.synchronizedSet(new HashSet<Request<?>>());
    /**
     * Address of every request queued since open, in order, so tests can assert which query and
     * sort strings were sent.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private Activity_Searched_Dr activity;
    private RecyclerView list;

    // Without this, Robolectric's Spinner calls its listener on setSelection as well as after layout.
    @Before
    public void realSpinner() {
        System.setProperty(SPINNER, "true");
    }

    @After
    public void shadowSpinner() {
        System.clearProperty(SPINNER);
    }

    // doctors of a specialty in a city, related chips, a chip reloads
    @Test
    public void specialtyInCityListsDoctorsAndChipsReload() {
        // idT=3 and idC=7 pick a specialty and a city; rows 0 and 2 are asserted as a verified and
        // an unverified doctor.
        open("idT", "3", "idC", "7");
        List<View> rows = rows();
        assertEquals("101", id(rows.get(0)));
        assertEquals("علی رضایی", ((TextView) rows.get(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals(4.5f, ((RatingBar) rows.get(0).findViewById(R.id.spc_Rating)).getRating(), 0.01);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.Search_Verify).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.Search_Verify).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LinearNotFound).getVisibility());
        ImageView photo = rows.get(0).findViewById(R.id.thumbnail);
        // Binding the first row to the third doctor must leave no bitmap from the first doctor's
        // photo in the reused holder, so the photo must be loaded before the rebind.
        Steps.until(() -> photo.getDrawable() != null);
        ((ListSearchedDrAdapter) list.getAdapter()).bindViewHolder((ListSearchedDrAdapter.ViewHolder) list.getChildViewHolder(rows.get(0)), 2);
        assertNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        // Lets the photo request and any other follow-up request finish before the chips are read.
        quiet();

        RecyclerView chips = activity.findViewById(R.id.listChildTakhasos);
        Steps.until(() -> chips.getChildCount() == 2);
        TextView chip = chips.getChildAt(0).findViewById(R.id.lblTakhaososName);
        assertEquals("#جراح قلب و عروق", chip.getText().toString());
        // The chip replaces the specialty id (3 becomes 1073) but keeps idC=7 and sends an empty
        // sort; the later sort change keeps 1073 as well.
        reloadBy(() -> chips.getChildAt(0).performClick());
        assertEquals(Arrays.asList("121"), ids());
        assertTrue(sent.contains("https://medsearch.example/api/DrCityTakhasos/?idT=1073&idC=7&page=1&sort="));
        reloadBy(() -> ((Spinner) activity.findViewById(R.id.spinnerSorting)).setSelection(1));
        assertTrue(sent.contains("https://medsearch.example/api/DrCityTakhasos/?idT=1073&idC=7&page=1&sort=nobat"));
    }

    // the "-1-" query, as another screen hands it on, means no text: the ids are searched and sorted
    @Test
    public void noTextMarkerSearchesAndSortsByIds() {
        // A new String object rather than the interned literal, so the marker is recognised only
        // if the screen compares it by content.
        open("query_", new String("-1-"), "idT", "3", "idC", "7");
        assertEquals("101", id(rows().get(0)));
        reloadBy(() -> ((Spinner) activity.findViewById(R.id.spinnerSorting)).setSelection(1));
        assertTrue(sent.contains("https://medsearch.example/api/DrCityTakhasos/?idT=3&idC=7&page=1&sort=nobat"));
    }

    // a new results screen leaves the earlier one's next page as it was
    @Test
    public void newSearchKeepsEarlierPaging() {
        open("idT", "3", "idC", "7");
        rows();
        quiet();
        // Page counter of the first screen once its paging has settled; the second screen below is
        // never stored in activity, so the assertion still reads the first one.
        int next = activity.page;
        Robolectric.buildActivity(Activity_Searched_Dr.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Searched_Dr.class)
                .putExtra("query_", "کریمی")).setup();
        assertEquals(next, activity.page);
    }

    // text search lists matches; a row opens the doctor's page; a new search from the results
    @Test
    public void queryListsMatchesOpensDoctorAndSearchesAgain() {
        // Logging in first matters because the doctor page address must end with the user's token.
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        open("query_", "رضایی");
        assertEquals(Arrays.asList("101"), ids());
        rows().get(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://medsearch.example/Search/101/?frm=app&utoken=" + Steps.TOKEN, page.getStringExtra("url"));

        EditText again = activity.findViewById(R.id.txt_q2);
        again.setText("کریمی");
        activity.findViewById(R.id.btn_q).performClick();
        assertEquals("کریمی", shadowOf(activity).getNextStartedActivity().getStringExtra("query_"));
        again.setText("نوری");
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Searched_Dr.class.getName(), search.getComponent().getClassName());
        assertEquals("نوری", search.getStringExtra("query_"));
    }

    // the next pages load until an empty one, after which scrolling asks for nothing more
    @Test
    public void pagingStopsAtFirstEmptyPage() {
        // For idT=20 the six doctors 111 to 116 arrive over the first pages, and the request for
        // page 3 returns none.
        open("idT", "20", "idC", "7");
        rows();
        quiet();
        assertEquals(Arrays.asList("111", "112", "113", "114", "115", "116"), ids());
        quiet();
        assertTrue(sent.toString(), sent.toString().contains("idT=20&idC=7&page=3&"));
        int asked = sent.size();
        // Rebinding and laying out again reaches the list's end once more; after 300 ms the count
        // of sent requests must not have grown.
        list.getAdapter().notifyDataSetChanged();
        rows();
        Steps.settle(300);
        assertEquals(asked, sent.size());
    }

    // each sort reloads in the server's order for it and pages on; "near" sends the device's location
    @Test
    public void sortSpinnerReloadsWithEachSort() throws JSONException {
        // The permission and a last known GPS fix let the "near" sort add the fixed latitude and
        // longitude 35.736 and 51.501 to its query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.736);
        here.setLongitude(51.501);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        open("idT", "3", "idC", "7");
        String base = "https://medsearch.example/api/DrCityTakhasos/?idT=3&idC=7&page=1&sort=";
        // Indexed by spinner position, so sorts[1] is the query for position 1.
        String[] sorts = {"", "nobat", "TellVisit", "visit", "like", "near&lat=35.736&lon=51.501"};
        Spinner spinner = activity.findViewById(R.id.spinnerSorting);
        // Position 0 comes last because the spinner starts there; selecting it first would not
        // change the selection and so would trigger no reload.
        for (int position : new int[] {1, 2, 3, 4, 5, 0}) {
            reloadBy(() -> spinner.setSelection(position));
            assertTrue(sorts[position], sent.contains(base + sorts[position]));
            // Page 1 must hold exactly the five doctors the server returns for that sort, in its
            // order; the layout below reaches the list's end, page 2 adds a sixth row, and page 2
            // must be requested with the same sort.
            assertEquals(sorts[position], serverIds(base + sorts[position]), ids().subList(0, 5));
            rows();
            quiet();
            assertEquals(sorts[position], 6, ids().size());
            assertTrue(sorts[position], sent.contains(base.replace("page=1", "page=2") + sorts[position]));
        }
    }

    // an empty first page shows the not-found panel instead of the sort bar
    @Test
    public void emptyFirstPageShowsNotFound() {
        // idT=1061 gets an empty first page from the server.
        open("idT", "1061", "idC", "7");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearNotFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LinearSortSearched).getVisibility());
    }

    // with no network the results screen hands over to NoInternetActivity
    @Test
    public void offlineOpensNoInternetActivity() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected mobile network and no active network at all make the screen see the
        // device as offline.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(network).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Searched_Dr.class).putExtra("query_", "قلب");
        Activity_Searched_Dr offline = Robolectric.buildActivity(Activity_Searched_Dr.class, intent).setup().get();
        assertEquals(NoInternetActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());
    }

    /**
     * Extras come in key and value pairs; an odd count would read past the array's end.
     */
    private void open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Searched_Dr.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Only create() runs at first, so the listener can be hooked into the activity's queue
        // before start(), resume() and the later steps queue any further request.
        ActivityController<Activity_Searched_Dr> controller = Robolectric.buildActivity(Activity_Searched_Dr.class, intent).create();
        activity = controller.get();
        activity.Rqueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.add(request);
                sent.add(request.getUrl());
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.remove(request);
            }
        });
        // visible() attaches the window, which the list needs before its adapter and rows can be
        // read.
        controller.start().postCreate(null).resume().visible();
        list = activity.findViewById(R.id.SearchListView);
        quiet();
    }

    /** Runs step, then waits for the new first page it loads. */
    private void reloadBy(Runnable step) {
        // A new first page is recognised by a different adapter object on the list, so rows
        // appended to the current adapter do not end the wait.
        RecyclerView.Adapter<?> before = list.getAdapter();
        step.run();
        Steps.until(() -> list.getAdapter() != before);
        quiet();
    }

    /**
     * Waits for an adapter and an empty pending set, then settles for 200 ms so requests that
     * responses start in turn, such as photos or the next page, get queued, then waits for those
     * as well.
     */
    private void quiet() {
        Steps.until(() -> list.getAdapter() != null && pending.isEmpty());
        Steps.settle(200);
        Steps.until(pending::isEmpty);
    }

    /**
     * A 1080 by 8000 pixel layout is tall enough to create a view for every loaded row, which also
     * scrolls the list to its end and can start the next page.
     */
    private List<View> rows() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (View row : rows()) ids.add(id(row));
        return ids;
    }

    private static String id(View row) {
        return ((TextView) row.findViewById(R.id.txtID)).getText().toString();
    }

    /**
     * Reads the doctor ids straight from the server's JSON array "spc" through Steps.call,
     * independent of the app's parsing, to compare with the order on screen.
     */
    private static List<String> serverIds(String url) throws JSONException {
        JSONArray doctors = new JSONObject(Steps.call(url, null)).getJSONArray("spc");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < doctors.length(); i++) ids.add(doctors.getJSONObject(i).getString("id"));
        return ids;
    }
}
