/*
 * Shows a search screen where the user picks a specialty from a fixed, filterable list, or types a
 * free-text query, and then opens Activity_Searched_Dr. The province and city spinners are filled
 * from a web API. onCreate fills the specialty list first, then creates the Volley queue and
 * progress dialog, then requests provinces. Choosing a province requests its cities, and choosing
 * a real city stores its id and name in the DoctorYabPref preferences. Those saved values act as
 * fallbacks: the province spinner's first entry shows the saved city name, and a specialty click
 * can send the saved city id instead of CityID. Other buttons open activities or web pages, most
 * with the stored utoken appended.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.FontManager;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.MyListTakhasosAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.SnipperAdapterCity;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.SpinnerAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Model.CityModel;
import ralvorix.samangan.ir.doctoryabappvolley.Model.Ostan;
import ralvorix.samangan.ir.doctoryabappvolley.Model.StaticTakhasosModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSearch extends AppCompatActivity {
    Button btnSearch;
    Spinner dropOstan , dropCity , dropTakhasos ;
    RequestQueue requestQueue ;
    ProgressDialog progressDialog ;
    /**
     * Ids of the last clicked specialty and the last selected city. CityID stays null until the
     * city spinner reports a selection, and it is set even when the placeholder at position 0 is
     * chosen.
     */
    String TakhasosID,CityID ;
    EditText txtSearchOnList , txt_q ;
    /**
     * staticTakhasosModelsCopy is the full specialty list, filled once and never changed
     * afterwards. TakhasosName is the visible list: the filter clears and refills it on every
     * keystroke, and item clicks index into it.
     */
    ArrayList<StaticTakhasosModel>staticTakhasosModelsCopy ;
    ArrayList<StaticTakhasosModel> TakhasosName;
    RecyclerView StaticTakhasosList;
    MyListTakhasosAdapter myListTakhasosAdapter;
    LinearLayout linearDoctorYab , LinearGoSiteNobats , LinearTellVisit , LinearFaq , LinearBlog ;
    Button btnSearch_q;
    BottomNavigationView btnNavigation;
    /**
     * Private preferences file that holds utoken, cityID and cityName. All three are read in this
     * class, and cityID and cityName are written only when a real city is chosen.
     */
    SharedPreferences sharedPreferences ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_search);
        // Opened before any listener is built, because the web-link handlers, the specialty click
        // and both spinner callbacks read it.
        sharedPreferences = getSharedPreferences("DoctorYabPref", Context.MODE_PRIVATE);

        btnNavigation = findViewById(R.id.btnNaigation);
        btnNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // item_1 and item_3 start other activities. item_2 stays on this screen and only
                // consumes the event. Any other id returns false, so BottomNavigationView does not
                // show it as selected.
                switch (item.getItemId()) {
                    case R.id.item_1://user panel
                        Intent intent = new Intent(SelectSearch.this, UserPanelActivity.class);
                        startActivity(intent); return true;

                    case R.id.item_2:
                        return true;

                    case R.id.item_3://تاریخچه نوبت
                        Intent intentMyNobat = new Intent(SelectSearch.this, MyNobatActivity.class);
                        startActivity(intentMyNobat); return true;
                }

                return false;
            }
        });
        // Marks the second menu entry as checked on start, so the bar reflects this screen.
        btnNavigation.getMenu().getItem(1).setChecked(true);

        // Both lists must exist before FillStaticListTakhasos, which fills TakhasosName and then
        // copies it into staticTakhasosModelsCopy.
        staticTakhasosModelsCopy = new ArrayList<>();
        TakhasosName = new ArrayList<>();
        FillStaticListTakhasos();

        // The queue and the dialog are created before FillDropOstan, and FillDropCity later uses
        // the same two instances. The specialty list above needs neither of them.
        requestQueue = Volley.newRequestQueue(SelectSearch.this);
        progressDialog = new ProgressDialog(SelectSearch.this);
        // The dialog cannot be cancelled, so the user can't dismiss it while a city request runs.
        // FillDropCity shows and hides this same instance.
        progressDialog.setCancelable(false);


        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("لطفا کمی صبر کنید ...");
        progressDialog.show();

        // This call only enqueues the province request. Volley delivers the response later on the
        // main thread, so the spinner is filled after onCreate has returned.
        FillDropOstan();

        progressDialog.dismiss();
// set listener for edittext of query search
        txt_q = findViewById(R.id.txt_q);

        txt_q.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Search and Go actions both run the same query as the button. Any
                // other action returns false, so the default editor handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_GO) {

                    PerformSearch();

                    return true; }
                return false; }});

        btnSearch_q = findViewById(R.id.btn_q);
        Typeface font = FontManager.getTypeface(SelectSearch.this, FontManager.FONTAWESOME);
        btnSearch_q.setTypeface(font);
        btnSearch_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same intent as PerformSearch: only the query_ extra is set, with no
                // idT or idC.
                Intent intent = new Intent(SelectSearch.this , Activity_Searched_Dr.class);
                intent.putExtra("query_",txt_q.getText().toString());
                startActivity(intent);
            }
        });
// end of listener query

//        method for searching in the list of specialties
        txtSearchOnList = findViewById(R.id.txtSearchInListTakhasos);
        txtSearchOnList.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rebuilds the visible list from the full copy on each change. Empty text restores
                // every entry. Otherwise only names containing the typed text are kept, in their
                // original order, using a plain case-sensitive substring test. For example, typing
                // a word found in three names leaves exactly those three rows.
                TakhasosName.clear();
                if(txtSearchOnList.getText().toString().isEmpty()){
                    TakhasosName.addAll(staticTakhasosModelsCopy);
                }else{
                    for(StaticTakhasosModel takhasos : staticTakhasosModelsCopy){
                        String tmpTakhasos = takhasos.getName();
                        if(tmpTakhasos.contains(s)){
                            TakhasosName.add(takhasos);
                        }
                    }
                }
                // Refreshes the RecyclerView after TakhasosName has been rewritten in place.
                myListTakhasosAdapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

// goto about activity page
        linearDoctorYab =  findViewById(R.id.linearDoctorYabSelectSearch);
        linearDoctorYab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectSearch.this,AboutActivity.class);
                startActivity(intent);
            }
        });

        LinearTellVisit = findViewById(R.id.LinearTellVisit);
        LinearTellVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these web links appends the stored utoken, or an empty string if none
                // was saved, and passes the URL to WebViewActivity as the url extra.
                Intent intent = new Intent(SelectSearch.this , WebViewActivity.class);
                intent.putExtra("url","https://clinic-portal.example/Moshavereh/List/?utoken="+sharedPreferences.getString("utoken" , ""));
                startActivity(intent);
            }
        });

        LinearGoSiteNobats = findViewById(R.id.LinearGoSiteNobats);
        LinearGoSiteNobats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectSearch.this , WebViewActivity.class);
                intent.putExtra("url","https://clinic-portal.example/Search/?utoken="+sharedPreferences.getString("utoken" , ""));
                startActivity(intent);
            }
        });

        LinearFaq = findViewById(R.id.LinearFaq);
        LinearFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectSearch.this , WebViewActivity.class);
                intent.putExtra("url","https://clinic-portal.example/faq/?utoken="+sharedPreferences.getString("utoken" , ""));
                startActivity(intent);
            }
        });

        LinearBlog = findViewById(R.id.LinearBlog);
        LinearBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the three links above, this one carries no utoken.
                Intent intent = new Intent(SelectSearch.this , WebViewActivity.class);
                intent.putExtra("url","https://blog.clinic-portal.example/");
                startActivity(intent);
            }
        });

    }
    /**
     * Set by the first back press and cleared by a delayed task two seconds later. A second press
     * while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false ;
    @Override
    public void onBackPressed() {

        // On a second press inside the window, finishAffinity also closes the activities below
        // this one in the task that share its affinity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finishAffinity();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "برای خروج دوباره بازگشت را بزنید", Toast.LENGTH_SHORT).show();

        // Example: presses at 0 ms and 1500 ms exit the app. Presses at 0 ms and 2500 ms only show
        // the toast twice, because the flag was reset at 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
    /**
     * Opens the results screen with only the free-text query, so on this path the results screen
     * receives no specialty or city ids.
     */
    private void PerformSearch() {
        Intent intent = new Intent(SelectSearch.this , Activity_Searched_Dr.class);
        intent.putExtra("query_",txt_q.getText().toString());
        startActivity(intent);
    }
    /**
     * Builds the fixed specialty list in display order. The second constructor argument of each
     * entry is the id that a click sends as the idT extra. The filter keeps this order.
     */
    private void FillStaticListTakhasos() {

        TakhasosName.add(new StaticTakhasosModel("tik1","2","مغز و اعصاب"));
        TakhasosName.add(new StaticTakhasosModel("tik2","3","قلب و عروق"));
        TakhasosName.add(new StaticTakhasosModel("tik1","6","زنان و زایمان"));
        TakhasosName.add(new StaticTakhasosModel("tik2","7","جراح و متخصص ارتوپدی"));
        TakhasosName.add(new StaticTakhasosModel("tik2","11","متخصص کودکان و نوزادان"));
        TakhasosName.add(new StaticTakhasosModel("tik1","14","دندانپزشک"));
        TakhasosName.add(new StaticTakhasosModel("tik1","20","پزشک عمومی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","5","پوست، مو و زیبایی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1061","گوش، حلق، بینی و جراح سر و گردن"));
        TakhasosName.add(new StaticTakhasosModel("tik1","8","جراح عمومی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","4","جراح مغز و اعصاب"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1107","فوق تخصص گوارش و کبد"));
        TakhasosName.add(new StaticTakhasosModel("tik1","15","مراکز سونوگرافی و رادیولوژی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","10","جراح و متخصص چشم پزشک"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1067","فوق تخصص جراح پلاستیک و زیبایی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","12","متخصص داخلی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","34","فوق تخصص غدد و رشد"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1045","فوق تخصص ریه"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1082","فوق تخصص آسم و آلرژی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1054","فوق تخصص روماتولوژی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1049","فوق تخصص بیماری های کلیه (نفرولوژی)"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1040","روانپزشک - اعصاب و روان"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1068","روانشناس"));
        TakhasosName.add(new StaticTakhasosModel("tik1","26","متخصص بیماریهای عفونی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1101","متخصص طب فیزیکی و توانبخشی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1069","کایروپراکتیک"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1073","جراح قلب و عروق"));
        TakhasosName.add(new StaticTakhasosModel("tik1","33","متخصص جراح دهان فک صورت"));
        TakhasosName.add(new StaticTakhasosModel("tik1","29","تغذیه و رژیم درمانی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","27","مامایی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","24","فیزیوتراپـی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1172","طـب ســوزنی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1103","طـب سنتــی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","18","گفتـاردرمانـی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1071","شنوایـی سنجـی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1094","بینایـی سنجـی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1125","متخصص طب کار"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1134","کاردرمانی"));
        TakhasosName.add(new StaticTakhasosModel("tik1","32","فوق تخصص گوارش اطفال و کودکان"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1098","فوق تخصص مغز و اعصاب کودکان"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1039","جراح کولورکتال"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1042","فوق تخصص خون و سرطان"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1059","جراح پستان"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1095","متخصص پریودانتیکس (جراح لثه)"));
        TakhasosName.add(new StaticTakhasosModel("tik1","35","آزمایشگاه (پاتولوژی)"));
        TakhasosName.add(new StaticTakhasosModel("tik1","1173","متخصص پزشک قانونی"));

        // The adapter is built over TakhasosName before the copy is taken. Copying only after all
        // adds ensures the filter can restore every entry. Taking the copy earlier would make
        // cleared-text restores come back short.
        myListTakhasosAdapter = new MyListTakhasosAdapter(TakhasosName,getApplicationContext());

        staticTakhasosModelsCopy.addAll(TakhasosName);

        StaticTakhasosList = findViewById(R.id.ListTakhasosStatic);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        StaticTakhasosList.setLayoutManager(layoutManager);
        StaticTakhasosList.setItemAnimator(new DefaultItemAnimator());
        StaticTakhasosList.setAdapter(myListTakhasosAdapter);
        myListTakhasosAdapter.notifyDataSetChanged();

        // RecyclerTouchListener reports the tapped row position, which is looked up in
        // TakhasosName, the filtered list, not the full copy. After filtering, a tap therefore
        // picks the entry shown at that row.
        StaticTakhasosList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), StaticTakhasosList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                StaticTakhasosModel takhasos = TakhasosName.get(position);
                // The specialty id becomes the idT string sent to the results screen on both
                // branches below.
                TakhasosID = takhasos.getID().toString();

                if (TakhasosID!= null && TakhasosID!= ""  && CityID!= null && CityID!= "" )
                {
                    Intent intent = new Intent(SelectSearch.this , Activity_Searched_Dr.class);
                    intent.putExtra("idT",TakhasosID);
                    intent.putExtra("idC",CityID);
                    startActivity(intent);
                }
                // no city selected: fall back to the saved city
                else{
                    Intent intent = new Intent(SelectSearch.this , Activity_Searched_Dr.class);
                    intent.putExtra("idT",TakhasosID);
                    // If no city was ever saved, the default "7" is sent as idC.
                    intent.putExtra("idC", sharedPreferences.getString("cityID", "7"));
                    startActivity(intent);
                }

            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));



    }

    /**
     * Requests the province list and, on success, fills dropOstan. Element 0 is a placeholder with
     * id "-1" that shows the saved city name, or a default name. Selecting a real province shows
     * the city spinner and requests that province's cities. Selecting the placeholder hides the
     * city spinner.
     */
    private void FillDropOstan() {
        dropOstan =  findViewById(R.id.DropOstan);
        final ArrayList<Ostan> ostans = new ArrayList<>();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://clinic-portal.example/Api/Ostan/", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A missing ostan array or a malformed element throws JSONException. The
                    // exception message is shown as a toast, and the spinner keeps no adapter.
                    JSONArray jsonArray = response.getJSONArray("ostan");

                    ostans.add(new Ostan(sharedPreferences.getString("cityName", "تهران"), "-1"));

                    for(int i=0;i< jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Entries whose name is exactly a non-breaking space are skipped. Other
                        // names have the Arabic letter yeh replaced with the Persian yeh, so text
                        // matches the Persian spelling used elsewhere on the screen.
                        if (!"\u00A0".equals(jsonObject.getString("name")))
                            ostans.add(new Ostan(jsonObject.getString("name").replace("ي","ی"), jsonObject.getString("id")));
                    }
                    SpinnerAdapter spinnerAdapter = new SpinnerAdapter(SelectSearch.this, ostans);
                    dropOstan.setAdapter(spinnerAdapter);

                    dropOstan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // dropCity is looked up here, before FillDropCity runs, because
                            // FillDropCity sets its adapter and listener through this field.
                            dropCity = findViewById(R.id.DropCity);
                            if( ostans.get(position).getId() != "-1") {
                                dropCity.setVisibility(View.VISIBLE);
                                FillDropCity(ostans.get(position).getId());
                            }
                            else{
                                dropCity.setVisibility(View.INVISIBLE);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (JSONException e) {
                    Toast.makeText(SelectSearch.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SelectSearch.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        // Uses a 15000 ms timeout with Volley's default retry count and backoff multiplier. The
        // city request uses the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the shared progress dialog, requests the cities of one province, and fills dropCity.
     * Success, a JSON error and a network error each dismiss the dialog, so none of these outcomes
     * leaves it on screen.
     */
    private void FillDropCity(String idOstan) {
        progressDialog.show();
        // idOstan is appended unchanged to the query string; it comes from the province entry's
        // id.
        String tmpUrl = "https://clinic-portal.example/Api/City/?idostan=" + idOstan;

        final ArrayList<CityModel> cityModels = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, tmpUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray jsonArray = response.getJSONArray("city");

                    // Index 0 is a "شهر" placeholder with id "-1"; selecting it keeps the saved
                    // city.
                    cityModels.add(new CityModel("شهر", "-1"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if (!"\u00A0".equals(jsonObject.getString("name")))
                            cityModels.add(new CityModel(jsonObject.getString("name").replace("ي","ی"), jsonObject.getString("id")));
                    }
                    final SnipperAdapterCity snipperAdapter = new SnipperAdapterCity(SelectSearch.this, cityModels);
                    // Each province selection replaces both the adapter and the listener, so the
                    // spinner only ever holds the latest province's cities.
                    dropCity.setAdapter(snipperAdapter);

                    dropCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // A real city overwrites the saved "cityID" and "cityName" read
                            // elsewhere as fallbacks; the placeholder at position 0 does not.
                            CityID = cityModels.get(position).getId();
                            if (position == 0)
                                return;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("cityID",CityID.toString()) ;
                            editor.putString("cityName",cityModels.get(position).getName()) ;
                            editor.apply();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // The colour string is ARGB: an alpha of 0x16 gives a faint tint of 0x0288D1
                    // behind the city spinner once it has been filled.
                    dropCity.setBackgroundColor(Color.parseColor("#160288D1"));
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    Toast.makeText(SelectSearch.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SelectSearch.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump, so the
        // library's registered interceptors apply to its views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
