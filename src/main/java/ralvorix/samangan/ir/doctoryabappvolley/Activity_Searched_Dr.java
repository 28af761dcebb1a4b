/*
 * Shows a paged list of doctors from a web API, found either by a free-text query or by a city id
 * and specialty id taken from the launching intent. onCreate picks the source and calls jsonParse,
 * which builds a fresh list and adapter for page 1. The adapter's load_more hook calls load_more2,
 * which raises the shared page counter and appends to that same list. The sorting spinner sets
 * Sort (and coordinates for "near") and reloads from page 1. In id mode, ReturnTakhasosChild
 * fetches related specialties as horizontal chips, and each chip reloads the list for its own
 * specialty.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.ChildTakhasosAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.FontManager;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.ListSearchedDrAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Helpers.GpsTracker;
import ralvorix.samangan.ir.doctoryabappvolley.Model.ChildTakhasosModel;
import ralvorix.samangan.ir.doctoryabappvolley.Model.SearchDrModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Searched_Dr extends AppCompatActivity {

    EditText txt_q;
    Button btnSearch_q;
    ProgressDialog progressDialog;

    RequestQueue Rqueue;
    /**
     * City id (_idC) and specialty id (_idT) of the current id-mode search, set from the intent or
     * by the last chip tapped; the adapter's load_more and the spinner reload read these fields,
     * not jsonParse's arguments.
     */
    String _idT, _idC;

    RecyclerView searchd_list, childRecycleList;
    ImageView imgNotFound, imgBack;
    RelativeLayout relativeLayoutSearched;
    LinearLayout linearSorting;

    ArrayList<SearchDrModel> searchDrModels;
    ListSearchedDrAdapter myCustumeAdapter, listSearchedDrAdapter;
    SharedPreferences sharedPreferences;
    /**
     * Page number put in every list URL: set to 1 before each first-page load and raised by one
     * before each load_more2 request.
     */
    int page;

    Spinner spinnerSorting;
    Bundle bundle;

    LinearLayout linearLayout;
    /**
     * False until the spinner's first selection callback, so that callback only records Sort and
     * no second request follows the one started in onCreate; each later selection reloads from
     * page 1.
     */
    boolean flag_load_parse_spinner = false;
    /**
     * Gate for load_more2: reset to true by every jsonParse and cleared by the first empty extra
     * page.
     */
    boolean flag_read_more = true;
    /**
     * Sort key sent as the sort parameter; "near" also adds lat and lon to the URL.
     */
    String Sort;


    private GpsTracker gpsTracker;
    /**
     * Filled by GetLocation only when GpsTracker can get a location; until then both stay 0.
     */
    double longitude;
    double latitude;
    BottomNavigationView btnNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__searched__dr);

        // Offline, NoInternetActivity takes over and the rest of setup is skipped.
        if (!IsConnect()) {
            startActivity(new Intent(Activity_Searched_Dr.this, NoInternetActivity.class));
            finish();
            return;
        }
        //init
        progressDialog = new ProgressDialog(this);
        // One queue serves the list, paging and related-specialty requests, so all their callbacks
        // run on the main thread in the order Volley delivers them.
        Rqueue = Volley.newRequestQueue(this);

        // Each instance pages on its own; any fresh first-page load resets page before calling
        // jsonParse.
        page = 1;
        sharedPreferences = getSharedPreferences("DoctorYabPref", Context.MODE_PRIVATE);
        // Linking controls with selected Drs
        searchd_list = findViewById(R.id.SearchListView);
        imgNotFound = findViewById(R.id.img_not_found);
        relativeLayoutSearched = findViewById(R.id.RelativeSearched);
        linearLayout = findViewById(R.id.LinearNotFound);
        linearSorting = findViewById(R.id.LinearSortSearched);
        imgBack = findViewById(R.id.SearchBack);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("لطفا کمی تحمل فرمایید");
        // Shown before the first load starts; only the response and error callbacks of the
        // requests below dismiss it.
        progressDialog.show();
        bundle = getIntent().getExtras();
        // The query_ extra wins unless it is missing or equals the marker "-1-"; otherwise the idC
        // and idT extras are used. With no extras at all, a fixed default query is searched.
        // Example: extras {query_="-1-", idC="5", idT="12"} lead to jsonParse("5", "12", null),
        // the id-mode URL.
        if (bundle != null) {
            // if search query
            if (bundle.getString("query_") != null && !bundle.getString("query_").equals("-1-")) {
                this.jsonParse(null, null, bundle.getString("query_"));
            } else {
                _idC = bundle.getString("idC");
                _idT = bundle.getString("idT");
                this.jsonParse(_idC, _idT, null);
            }
        } else {
            this.jsonParse(null, null, "تهران");
        }
        txt_q = findViewById(R.id.txt_q2);
        txt_q.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and Go keys start a new copy of this activity with the typed text; any
                // other action returns false so the keyboard handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    PerformSearch();
                    return true;
                }
                return false;
            }
        });
        btnSearch_q = findViewById(R.id.btn_q);
        btnSearch_q.setTypeface(FontManager.getTypeface(this, FontManager.FONTAWESOME));
        btnSearch_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so the previous results stay on the back stack
                // beneath the new search.
                Intent intent = new Intent(Activity_Searched_Dr.this, Activity_Searched_Dr.class);
                intent.putExtra("query_", txt_q.getText().toString());
                startActivity(intent);
            }
        });
        // Sorting
        spinnerSorting = findViewById(R.id.spinnerSorting);
        spinnerSorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position to a server sort key; a position outside 0 to 5 leaves
                // Sort unchanged.
                switch (position) {
                    case 1:
                        Sort = "nobat";
                        break;
                    case 2:
                        Sort = "TellVisit";
                        break;
                    case 3:
                        Sort = "visit";
                        break;
                    case 4:
                        Sort = "like";
                        break;
                    case 5:
                        Sort = "near";
                        // Coordinates are read here so the reload just below can add them to the
                        // URL.
                        GetLocation();
                        break;
                    case 0:
                        Sort = "";
                        break;
                }
                if (flag_load_parse_spinner) {
                    page = 1;
                    // Reloads from the same source onCreate chose, so a changed sort applies to
                    // the current query or to the current city and specialty ids.
                    if (bundle.getString("query_") != null && !bundle.getString("query_").equals("-1-")) {
                        jsonParse(null, null, bundle.getString("query_"));
                    } else
                        jsonParse(_idC, _idT, null);
                }
                flag_load_parse_spinner = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Sort = "";
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnNavigation = findViewById(R.id.btnNaigation);
        btnNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Items 1 and 3 finish this screen after opening their target; item 2 opens the
                // web view in a new, cleared task. Returning true marks the item as selected.
                switch (item.getItemId()) {
                    case R.id.item_1:
                        Intent intent = new Intent(Activity_Searched_Dr.this, UserPanelActivity.class);
                        startActivity(intent);
                        finish();
                        return true;
                    case R.id.item_2:
                        Intent oi = new Intent(Activity_Searched_Dr.this, WebViewActivity.class);
                        oi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        oi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        oi.putExtra("url", "https://medsearch.example/?app=y");
                        startActivity(oi);
                        return true;
                    case R.id.item_3:
                        Intent i = new Intent(Activity_Searched_Dr.this, WebViewActivity.class);
                        i.putExtra("url", "https://medsearch.example/Users/Nobats/");
                        startActivity(i);
                        finish();
                        return true;
                    default:
                        return false;
                }
            }
        });

    }

    private void PerformSearch() {
        // Same flow as the search button: a new instance of this screen handles the typed text.
        Intent intent = new Intent(Activity_Searched_Dr.this, Activity_Searched_Dr.class);
        intent.putExtra("query_", txt_q.getText().toString());
        startActivity(intent);
    }


    // loads the first page of doctors into the list
    public void jsonParse(String id_c, String id_t, String q) {
        // A query counts only if its trimmed text is longer than one character; otherwise the id
        // branch is taken when the city id is set, else the plain spc URL. Example: q=null,
        // id_c="5", id_t="12", page=1, Sort="like" gives
        // .../DrCityTakhasos/?idT=12&idC=5&page=1&sort=like.
        String url =
                (q != null && q.trim().length() > 1) ? "https://medsearch.example/api/DrCityTakhasos/?q=" + URLEncoder.encode(q.trim()) + "&page=" + page + "&sort=" + Sort + (Sort == "near" ? "&lat=" + latitude + "&lon=" + longitude : "") :
                (id_c != null && id_c != null) ? "https://medsearch.example/api/DrCityTakhasos/?idT=" + id_t + "&idC=" + id_c + "&page=" + page + "&sort=" + Sort + (Sort == "near" ? "&lat=" + latitude + "&lon=" + longitude : "") :
                        "https://medsearch.example/api/spc";
        progressDialog.show();
        // Each first-page load starts a fresh list, and the adapter below is built over it.
        // load_more2 appends to this same list, so results from an earlier search never mix with
        // the new one. Paging starts again for the new list.
        searchDrModels = new ArrayList<>();
        flag_read_more = true;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each record must carry every key read below with the right type; one bad
                    // record throws, the catch only hides the dialog, and the view keeps whatever
                    // adapter it had before.
                    JSONArray jsonArray = response.getJSONArray("spc");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Names and address fields swap the Arabic form of the letter yeh for the
                        // Persian one, and a rating like "4/5" becomes "4.5".
                        searchDrModels.add(new SearchDrModel(
                                jsonObject.getString("id"),
                                jsonObject.getString("name_family").replace("ي", "ی"),
                                jsonObject.getString("subDr").replace("ي", "ی"),
                                jsonObject.getString("street").replace("ي", "ی"),
                                jsonObject.getString("city").replace("ي", "ی"),
                                jsonObject.getString("phone"),
                                jsonObject.getString("rating").replace("/", "."),
                                jsonObject.getString("username"),
                                jsonObject.getBoolean("HasNobat"),
                                jsonObject.getBoolean("HasPic")
                        ));
                    }
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Activity_Searched_Dr.this);
                    searchd_list.setLayoutManager(linearLayoutManager);
                    // A new adapter is built for each first-page load. Its load_more passes the
                    // current id fields and the q captured from this call, so later pages follow
                    // the same search.
                    myCustumeAdapter = new ListSearchedDrAdapter(Activity_Searched_Dr.this, searchDrModels) {
                        @Override
                        public void load_more(int position) {
                            load_more2(_idC, _idT, q, position);
                        }

                        @Override
                        public void DisplayDrInfo(String id) {
                            Intent intent = new Intent(Activity_Searched_Dr.this, WebViewActivity.class);
                            // Opens the doctor's page in the web view with the stored user token,
                            // or an empty token when none is saved.
                            intent.putExtra("url", "https://medsearch.example/Search/" + id + "/?frm=app&utoken=" + sharedPreferences.getString("utoken", ""));
                            startActivity(intent);
                        }
                    };

                    searchd_list.setAdapter(myCustumeAdapter);
                    // Related-specialty chips are fetched only in id mode, after the list is in
                    // place.
                    if (id_t != null && id_c != null)
                        ReturnTakhasosChild(id_t, id_c);
                    progressDialog.dismiss();

                    // A non-empty result hides the not-found panel and shows sorting. An empty one
                    // hides sorting and shows the panel, with an animated asset image that falls
                    // back to a warning drawable if it cannot load.
                    if (searchDrModels.size() > 0) {
                        linearLayout.setVisibility(View.GONE);
                        linearSorting.setVisibility(View.VISIBLE);
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                        linearSorting.setVisibility(View.GONE);
                        Ion.with(imgNotFound)
                                .error(R.drawable.warning)
                                .animateGif(AnimateGifMode.ANIMATE)
                                .load("file:///android_asset/cry.gif");
                        relativeLayoutSearched.setBackgroundColor(Color.parseColor("#f6fcff"));
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
            }
        });
        // Each attempt waits up to 15 seconds, with Volley's default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Rqueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the next page and appends it to searchDrModels, the list the current adapter was
     * built on, so notifyDataSetChanged is enough to show the new rows.
     */
    void load_more2(final String idC, final String idT, final String q, final int position) {
        try {
            if (flag_read_more) {
                progressDialog.show();
                // The dialog is shared, so it stays cancelable from here on, for later first-page
                // loads as well.
                progressDialog.setCancelable(true);
                // Raised before the URL is built, so after page 1 the first call asks for page 2.
                // On a failed request the counter stays raised, and the next call asks for the
                // page after it.
                page++;
                String url = (q != null && q.trim().length() > 1) ? "https://medsearch.example/api/DrCityTakhasos/?q=" + URLEncoder.encode(q.trim()) + "&page=" + page + "&sort=" + Sort + (Sort == "near" ? "&lat=" + latitude + "&lon=" + longitude : "") :
                        (idC != null && idC != null) ? "https://medsearch.example/api/DrCityTakhasos/?idT=" + idT + "&idC=" + idC + "&page=" + page + "&sort=" + Sort + (Sort == "near" ? "&lat=" + latitude + "&lon=" + longitude : "") :
                                "https://medsearch.example/api/spc";
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("spc");

                            // Only a non-empty page is appended. Here failures are shown in a
                            // toast, while jsonParse only logs them.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    searchDrModels.add(new SearchDrModel(
                                            jsonObject.getString("id"),
                                            jsonObject.getString("name_family").replace("ي", "ی"),
                                            jsonObject.getString("subDr").replace("ي", "ی"),
                                            jsonObject.getString("street").replace("ي", "ی"),
                                            jsonObject.getString("city").replace("ي", "ی"),
                                            jsonObject.getString("phone"),
                                            jsonObject.getString("rating").replace("/", "."),
                                            jsonObject.getString("username"),
                                            jsonObject.getBoolean("HasNobat"),
                                            jsonObject.getBoolean("HasPic")
                                    ));
                                }
                                myCustumeAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            } else {
                                // The first empty page stops paging until the next first-page
                                // load (a new sort or chip).
                                flag_read_more = false;
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(Activity_Searched_Dr.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(Activity_Searched_Dr.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Rqueue.add(jsonObjectRequest);
            } else {
                // Paging was stopped by an earlier empty page, so only the dialog is hidden and no
                // request is sent.
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Toast.makeText(Activity_Searched_Dr.this, ex.toString(), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

    }

    /**
     * Posts the specialty id as form field idTakhasos. idCity is not sent; it is only stored in
     * each chip so a tap reloads the same city.
     */
    protected void ReturnTakhasosChild(final String idT, final String idCity) {
        final StringRequest request = new StringRequest(Request.Method.POST, "https://medsearch.example/api/RelativeTakhasos", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the server returns the JSON object as an escaped, quoted string
                String output = response.replace("\\", "").replace("\"[", "[").replace("]\"", "]");
                // Example: the body "{\"st\":true,\"Messege\":\"[...]\"}" with its outer quotes
                // loses every backslash, its quoted array brackets are unwrapped, and the outer
                // quotes are then cut off, which leaves {"st":true,"Messege":[...]}. Any backslash
                // inside a value is removed as well.
                String json = output.substring(1, output.length() - 1);
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // When st is false, no chips are shown and the list stays as it is.
                    if (jsonObject.getBoolean("st")) {
                        childRecycleList = findViewById(R.id.listChildTakhasos);
                        ArrayList<ChildTakhasosModel> childTakhasosModels = new ArrayList<>();
                        JSONArray messageArray = jsonObject.getJSONArray("Messege");

                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject objectT = messageArray.getJSONObject(i);
                            // Each chip gets its specialty id, the current city id and its name
                            // prefixed with "#".
                            childTakhasosModels.add(new ChildTakhasosModel(objectT.getString("id"), idCity, "#" + objectT.getString("name")));
                        }
                        ChildTakhasosAdapter childTakhasosAdapter = new ChildTakhasosAdapter(
                                Activity_Searched_Dr.this, childTakhasosModels
                        ) {
                            @Override
                            public void LoadSpecialTakhasos(String idCity, String idTakhasos) {
                                // A chip starts a fresh first-page search for its own specialty in
                                // the same city.
                                page = 1;
                                // Setting the spinner back to 0 posts a selection callback only
                                // when another sort was chosen. The flag is cleared just then, so
                                // that callback skips its reload and jsonParse below is the only
                                // request, while the next real choice still reloads.
                                flag_load_parse_spinner = spinnerSorting.getSelectedItemPosition() == 0;
                                spinnerSorting.setSelection(0);
                                // The fields are updated so later paging and spinner reloads
                                // follow the chosen chip, not the original extras.
                                _idC = idCity;
                                _idT = idTakhasos;
                                jsonParse(idCity, idTakhasos, null);
                            }
                        };


                        childRecycleList.setAdapter(childTakhasosAdapter);
                        // Chips scroll horizontally in their normal order.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(Activity_Searched_Dr.this, LinearLayoutManager.HORIZONTAL, false);
                        childRecycleList.setLayoutManager(layoutManager);
                        childTakhasosAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_Searched_Dr.this, e.toString(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Activity_Searched_Dr.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idTakhasos", idT);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Rqueue.add(request);
    }

    /**
     * Returns true if Wi-Fi, mobile data or the active network reports a connection, checked in
     * that order; false when none do.
     */
    public boolean IsConnect() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // test for connection
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnected()) {
            return true;
        } else if (cm
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .isConnected()) {
            return true;
        } else {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            return netInfo != null && netInfo.isConnected();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //region -> Get Location
    private void GetLocation() {
        // Asks for fine location with request code 101 only when it is not yet granted. The
        // request is asynchronous, so the tracker below is created at once whatever the user
        // answers.
        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(Activity_Searched_Dr.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        gpsTracker = new GpsTracker(Activity_Searched_Dr.this);
        // With a location available, both coordinates are copied into the fields the URLs read.
        // Otherwise the settings alert is shown and the coordinates keep their previous values, 0
        // on first use.
        if (gpsTracker.canGetLocation()) {

            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();


        } else {

            gpsTracker.showSettingsAlert();
        }
    }
    //endregion
}
