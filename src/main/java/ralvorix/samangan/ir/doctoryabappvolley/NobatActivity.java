/*
 * Walks the user stored in preferences through booking a visit with one doctor, using a chain of
 * Volley calls. Subjects load first. A subject leads either to a month strip or straight to a date
 * strip, a date loads its time slots, a slot opens a confirm panel, and saving posts the booking
 * and shows the returned code. Each callback starts the next step and records its choice in shared
 * fields (SUB_ID, NOBAT_SUBJECT, DATE, TIME) that the save request reads later. Paid subjects open
 * the site's booking page in a browser instead.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottonSheetAlertDialog;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.NobatDateListAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.NobatMonthesAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.NobatSubjectsAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.NobatTimeAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Model.AllDates;
import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatDateModel;
import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatSubjectsModel;
import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatTimeModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panels linearShowDateTime, linearInfo and linearVerify are shown one at a time: picking a
 * slot, confirming the details, then the saved result.
 */
public class NobatActivity extends AppCompatActivity {
    /**
     * GetSubjects, GetDates, GetTimes and GetAllDatesFromServer each create a new queue here.
     * SaveReceptionOnServer and AjaxGetMonthes add to whichever queue was made last. The field
     * stays null when onCreate leaves early because the device is offline.
     */
    RequestQueue requestQueue;
    TextView txtTitle, txtDrTakhasos, txtDate, txtFirstDate, txtNobatSubject;
    TextView txtNobatNotVerDrName, txtNobatNotVerDate, txtNobatNotVerTime, txtNobatNotVerName, txtNobatNotVerNationalCode, txtNobatNotVerSubject;
    TextView txtNobatVerifyCode, txtNobatVerifyDrName, txtNobatVerifyDate, txtNobatVerifyTime, txtNobatVerifyUserNameFamily, txtNobatVerifyUserNationalCode, txtNobatVerifySubject;
    Button btnCanselNobat, btnSaveNobat, btnNobatVerifyBack;
    ImageView btnBack;
    EditText inputMelliCode;
    SharedPreferences sharedPreferences;
    /**
     * dr_id comes from the launching intent and goes into every request URL. FirstFreeDate holds a
     * plain-text first free slot; GetDates or AjaxGetMonthes sets it, and GetTimes appends it to
     * the message shown when a day has no room.
     */
    String dr_id,FirstFreeDate;
    /**
     * Holds the sub_id strings of subjects flagged IsPay. GetDates and GetAllDatesFromServer look
     * up the chosen subject here and open the browser instead of fetching dates.
     */
    ArrayList<String> CostlySubs;
    /**
     * SUB_ID and NOBAT_SUBJECT are filled by the subject and month pickers and read by the confirm
     * panel and the save request. USER_MELLICODE starts from preferences and can be replaced by a
     * validated code typed into the form.
     */
    public String SUB_ID, USERNAME, USER_MELLICODE, DR_NAME, NOBAT_SUBJECT,TOKEN;
    /**
     * GetTimes sets DATE and the slot callback sets TIME. USER_MOB falls back to "-1" when no
     * user_id is stored, and the save button refuses to send in that case.
     */
    public String DATE, TIME, USER_MOB,User_NAME_FAMILY;
    /**
     * One spinner serves every request, and each success and failure path dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Taken when the activity is constructed; onCreate asks again if this is null before loading
     * the doctor's photo.
     */
    ImageLoader imageLoader = Calligraphy.getInstance().getImageLoader();
    RecyclerView recyclerViewDate,recyclerViewMonthes;
    LinearLayout linearShowDateTime, linearInfo, linearVerify,LinearSubAndFirstDate;
    RecyclerView ListViewSubjects, ListViewTimes;
    NobatTimeAdapter nobatTimeAdapter;
    NobatSubjectsAdapter arrayAdapterSubjects;
    /**
     * Most messages reuse this sheet together with bundle1: each path puts a new message into
     * bundle1, sets it as the arguments and shows the sheet.
     */
    BottomSheetDialogFragment bottomSheetDialogFragment;
    Bundle bundle1;
    /**
     * Date rows for the current subject or month, rebuilt on every date fetch.
     */
    ArrayList<NobatDateModel> nobatDateModels;
    NobatDateListAdapter nobatDateModelArrayAdapter;
    /**
     * Slots for the tapped day, rebuilt on every GetTimes call.
     */
    ArrayList<NobatTimeModel> nobatTimeModels;

    /**
     * Subject rows from GetSubjects; labels of paid subjects already carry their prefix.
     */
    ArrayList<NobatSubjectsModel> ListSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nobat);

        // The dialog is built before the connectivity check, so onDestroy can dismiss it even when
        // setup stops early.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle((ProgressDialog.STYLE_SPINNER));
        progressDialog.setMessage("کمی صبر کنید ...");
        progressDialog.setCancelable(true);

        // Offline, NoInternetActivity takes over and the rest of setup is skipped.
        if (!IsConnect()) {
            progressDialog.dismiss();
            Intent i = new Intent(this, NoInternetActivity.class);
            startActivity(i);
            finish();
            return;
        }

        bottomSheetDialogFragment = new BottonSheetAlertDialog();
        bundle1 = new Bundle();
        btnBack = findViewById(R.id.NobatbtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The extras id, username, dr_name and dr_takhasos are read here. If the extras are
        // missing, the exception appears as a toast and the subject request never starts.
        try {
            Bundle b = getIntent().getExtras();
            dr_id = b.getString("id");
            USERNAME = b.getString("username");
            DR_NAME = b.getString("dr_name");

            txtTitle = findViewById(R.id.txtTitleNobatDrName);
            txtTitle.setText("نوبت دهی " + DR_NAME);
            txtDrTakhasos = findViewById(R.id.txtTakhasosNobatDr);
            txtDrTakhasos.setText(b.getString("dr_takhasos"));

            txtDate = findViewById(R.id.txtDisplayDate);
            txtFirstDate = findViewById(R.id.txtFirstDateTime);
            // Starts the chain. GetSubjects also creates the request queue that the month and save
            // requests later add to, so it must run before them.
            GetSubjects(dr_id);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage() + " - sheet", Toast.LENGTH_SHORT).show();
        }
        sharedPreferences = getSharedPreferences("DoctorYabPref", Context.MODE_PRIVATE);

        // The save button uses this editor later to keep a newly validated national code.
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();

        // user_id is sent as tel and utoken as token with the booking. A missing national code or
        // token reads as empty.
        User_NAME_FAMILY = sharedPreferences.getString("User_NameFamily", "نامشخص");
        USER_MOB = sharedPreferences.getString("user_id", "-1");
        USER_MELLICODE = sharedPreferences.getString("User_MelliCode", "");
        TOKEN = sharedPreferences.getString("utoken", "");

        // The three stacked panels: choose date and time, confirm the details, show the saved
        // booking.
        linearShowDateTime = findViewById(R.id.LinearNobating);
        linearInfo = findViewById(R.id.LinearIsOkNobatInfo);
        linearVerify = findViewById(R.id.LinearOkNobat);
        LinearSubAndFirstDate=findViewById(R.id.LinearSubAndFirstDate);
        recyclerViewMonthes= findViewById(R.id.RecyclerMonthes);

        txtNobatNotVerDrName = findViewById(R.id.txtNobatNotVerDrName);
        txtNobatNotVerDate = findViewById(R.id.txtNobatNotVerDate);
        txtNobatNotVerTime = findViewById(R.id.txtNobatNotVerTime);
        txtNobatNotVerName = findViewById(R.id.txtNobatNotVerName);
        txtNobatNotVerNationalCode = findViewById(R.id.txtNobatNotVerNationalCode);
        txtNobatNotVerSubject = findViewById(R.id.txtNobatNotVerSubject);
        txtNobatSubject = findViewById(R.id.txtDisplaySubject);
        recyclerViewDate = findViewById(R.id.RecyclerDate);
        inputMelliCode = findViewById(R.id.txtNationalCode);

        btnCanselNobat = findViewById(R.id.btnCanselNobat);

        // Cancel on the confirm panel returns to the picking panel and leaves the chosen DATE and
        // TIME as they are.
        btnCanselNobat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearShowDateTime.setVisibility(View.VISIBLE);
                linearInfo.setVisibility(View.GONE);
            }
        });

        txtNobatVerifyCode = findViewById(R.id.txtNobatVerifyCode);
        txtNobatVerifyDrName = findViewById(R.id.txtNobatVerifyDrName);
        txtNobatVerifyDate = findViewById(R.id.txtNobatVerifyDate);
        txtNobatVerifyTime = findViewById(R.id.txtNobatVerifyTime);
        txtNobatVerifyUserNameFamily = findViewById(R.id.txtNobatVerifyUserNameFamily);
        txtNobatVerifyUserNationalCode = findViewById(R.id.txtNobatVerifyUserNationalCode);
        txtNobatVerifySubject = findViewById(R.id.txtNobatVerifySubject);

        btnSaveNobat = findViewById(R.id.btnSaveNobat);
        // Checks run in this order: the national code first, then the user id, and only then the
        // network save.
        btnSaveNobat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A stored code that is empty or fails ValidMelliCode (which shows its own error
                // sheet) brings up the input field. While that field is still blank, a sheet asks
                // for the code and nothing is sent.
                if ((USER_MELLICODE.isEmpty() || (USER_MELLICODE == null) || (USER_MELLICODE == "") || USER_MELLICODE == "null"
                ) || !ValidMelliCode(USER_MELLICODE)) {
                    if (inputMelliCode.getText().toString().isEmpty()) {
                        inputMelliCode.setVisibility(View.VISIBLE);
                        bottomSheetDialogFragment = new BottonSheetAlertDialog();
                        bundle1.putString("message", "کد ملی الزامی است");
                        bottomSheetDialogFragment.setArguments(bundle1);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                        return;
                    }
                }

                // A typed code takes precedence over the stored one. If it is valid, it is saved
                // to preferences and used for this booking; if not, ValidMelliCode has already
                // shown the reason and the save stops. For example, typing 1234567891 passes and
                // replaces an empty stored code.
                if (!inputMelliCode.getText().toString().isEmpty()) {
                    if (ValidMelliCode(inputMelliCode.getText().toString())) {
                        sharedPrefEditor.putString("User_MelliCode", inputMelliCode.getText().toString());
                        sharedPrefEditor.apply();
                        USER_MELLICODE = inputMelliCode.getText().toString();
                    } else {
                        return;
                    }
                }

                // With no stored user id the booking cannot be tied to an account, so a sheet
                // message is shown instead of sending.
                if (USER_MOB.isEmpty() || USER_MOB == "-1") {
                    bundle1.putString("message", "به علت مشخص نبودن کاربری شما ، امکان ثبت نوبت وجود ندارد، لطفا از قسمت کاربری وارد قسمت خروج شوید");
                    bottomSheetDialogFragment.setArguments(bundle1);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                } else {
                    SaveReceptionOnServer();
                }
            }
        });

        // Once a booking is saved, this button closes the screen rather than going back to the
        // picker.
        btnNobatVerifyBack = findViewById(R.id.btnNobatVerifyBack);
        btnNobatVerifyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The photo URL is built from dr_id, so the photo is requested only when the extras
        // supplied an id.
        CircularNetworkImageView myImage = findViewById(R.id.imgCircleNobat);
        if (imageLoader == null)
            imageLoader = Calligraphy.getInstance().getImageLoader();
        if (dr_id != null)
            myImage.setImageUrl("https://doctor-yab.ir/img/drsimg/" + dr_id + ".jpg", imageLoader);
    }

    /**
     * Posts the booking as form fields. On success it swaps the confirm panel for the result
     * panel, filled from the returned Code and the shared booking fields. It needs the
     * requestQueue made by an earlier fetch, and DATE, TIME and SUB_ID chosen through the pickers.
     */
    private void SaveReceptionOnServer() {
        progressDialog.show();
        String url = "https://doctor-yab.ir/Nobat/AjaxSaveReceptionApp";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The response is a quoted, escaped JSON string
                String unescaped = response.replace("\\", "");
                // Example: the raw text "{\"st\":true}" loses every backslash, which gives
                // "{"st":true}" still wrapped in its outer quotes; substring then drops the first
                // and last character, leaving {"st":true}. Backslashes inside values are removed
                // as well.
                String json = unescaped.substring(1, unescaped.length() - 1);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // st picks the branch; when st is false, the server's text in messege is shown
                    // as it is.
                    boolean status = jsonObject.getBoolean("st");

                    if (status) {
                        progressDialog.dismiss();
                        linearInfo.setVisibility(View.GONE);
                        linearInfo.setVisibility(View.GONE);
                        linearVerify.setVisibility(View.VISIBLE);

                        // The confirmation code is the only value taken from the response; the
                        // other fields echo what the user picked.
                        txtNobatVerifyCode.setText(jsonObject.getString("Code"));
                        txtNobatVerifyDate.setText(DATE);
                        txtNobatVerifyTime.setText(TIME);
                        txtNobatVerifyDrName.setText(DR_NAME);
                        txtNobatVerifyUserNameFamily.setText(User_NAME_FAMILY);
                        txtNobatVerifyUserNationalCode.setText(USER_MELLICODE);
                        txtNobatVerifySubject.setText(NOBAT_SUBJECT);
                    } else {
                        progressDialog.dismiss();
                        bundle1.putString("message", jsonObject.getString("messege"));
                        bottomSheetDialogFragment.setArguments(bundle1);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show Volley's error text in the shared sheet.
                progressDialog.dismiss();
                bundle1.putString("message", "Error : " + error.toString());
                bottomSheetDialogFragment.setArguments(bundle1);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", User_NAME_FAMILY);
                params.put("melli", NumFaToEn(USER_MELLICODE));
                params.put("tel", USER_MOB);
                params.put("date", DATE);
                params.put("time", TIME);
                params.put("username", USERNAME);
                params.put("SubID2", SUB_ID);
                params.put("token", TOKEN);

                return params;
            }
        };

        // Every request here is tagged with the activity, so onDestroy can cancel them with
        // cancelAll(this).
        stringRequest.setTag(NobatActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the bookable days of one subject that has no month split and shows them in a
     * horizontal strip; tapping a day calls GetTimes. SubID is stored in SUB_ID first, so the time
     * and save requests use it.
     */
    private void GetDates(String dr_id, String SubID) {
        progressDialog.show();
            SUB_ID = SubID;
        // Paid subjects are booked on the website
        if(CostlySubs.indexOf(SubID)!= -1) {
                    // The browser gets the site's booking page for dr_id, with the chosen subject
                    // as the sub query parameter.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://doctor-yab.ir/Nobat/" + dr_id + "/?sub=" + SubID)));
            progressDialog.dismiss();
            return;
        }

        requestQueue = Volley.newRequestQueue(this);
        // The parameters travel in the query string; the POST itself has no body.
        String url = "https://doctor-yab.ir/Nobat/AjaxGetDatefromApp/?id=" + dr_id + "&sub_id=" + SubID;
        final List<String> ListDates = new ArrayList<>();
        // The list is rebuilt on every call, so dates from a previous subject never mix with the
        // new ones.
        nobatDateModels = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getJSONArray throws when Dates is missing, which ends in the JSONException
                    // branch with a toast.
                    JSONArray jsonArray = response.getJSONArray("Dates");
                    if (jsonArray != null) {
                        for (int z = 0; z < jsonArray.length(); z++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(z);
                            ListDates.add(jsonObject.getString("dayname") + " " + jsonObject.getString("date"));
                            nobatDateModels.add(new NobatDateModel(jsonObject.getString("dayname"),jsonObject.getString("date")));
                        }

                        // The anonymous subclass passes a tapped day's date and day name back to
                        // GetTimes.
                        nobatDateModelArrayAdapter = new NobatDateListAdapter(nobatDateModels,NobatActivity.this){
                            @Override
                            public void LoadTimes(String date,String dayName) {
                                GetTimes(date,dayName);
                            }
                        };

                        recyclerViewDate.setVisibility(View.VISIBLE);
                        recyclerViewDate.setAdapter(nobatDateModelArrayAdapter);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(NobatActivity.this, RecyclerView.HORIZONTAL, false);
                        recyclerViewDate.setLayoutManager(layoutManager);
                        // The first-free line is cleared first, so a response without FreeDate
                        // does not leave the previous subject's slot on screen. FreeDate is drawn
                        // in bold through HTML.
                        txtFirstDate.setText("");
                        if(response.getString("FreeDate") != null && !response.getString("FreeDate").trim().isEmpty())
                        {
                            txtFirstDate.setText(Html.fromHtml("اولین تاریخ آزاد <b style='color:#FFE446'>" + response.getString("FreeDate") + "</b> ساعت " + response.getString("FreeTime") + "</b>"));
                            // A plain-text copy without markup, which GetTimes appends when a day
                            // is full.
                            FirstFreeDate="اولین تاریخ آزاد "+response.getString("FreeDate") + " ساعت " + response.getString("FreeTime");
                        }

                        progressDialog.dismiss();
                    } else {
                        Toast.makeText(NobatActivity.this, "برنامه پذیرش توسط پزشک تعریف نشده است", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    Toast.makeText(NobatActivity.this, e.getMessage() + " - 1", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    BottomSheetDialogFragment bottomSheetDialogFragment=new BottonSheetAlertDialog();

                    Bundle bundle=new Bundle();
                    bundle.putString("message","متاسفانه تاریخی جهت ثبت پذیرش یافت نشد");
                    bottomSheetDialogFragment.setArguments(bundle);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(),bottomSheetDialogFragment.getTag());
                    recyclerViewDate.setAdapter(null);
                    ListViewTimes.setAdapter(null);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            }
        });
        jsonObjectRequest.setTag(NobatActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the slots of one day for dr_id and SUB_ID and lists them. Tapping a slot either
     * opens the confirm panel or explains in a sheet why the slot cannot be booked. DATE and the
     * date label are set before the request, so they show the tapped day even if the request
     * fails.
     */
    private void GetTimes(String Date,String dayName) {
        DATE=Date;
        progressDialog.show();
        txtDate.setText(dayName + " " + Date);
        String url = "https://doctor-yab.ir/Nobat/AjaxGetTimefromApp/?id=" + dr_id + "&date=" + Date + "&SubID=" + SUB_ID;
        requestQueue = Volley.newRequestQueue(this);

        nobatTimeModels = new ArrayList<>();
        // The time list is looked up here, on first use, rather than in onCreate.
        ListViewTimes = findViewById(R.id.ListViewTimes);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("times");
                    // limit must be above zero for any slot to be listed. Otherwise a sheet names
                    // the day and appends FirstFreeDate, and the times array is ignored.
                    int limit = response.getInt("limit");

                    if (limit > 0) {

                        if (jsonArray != null) {
                            for (int z = 0; z < jsonArray.length(); z++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(z);
                                // Each slot carries time, count, subid, monthname and clock from
                                // the server. The adapter supplies the capacity text handed back
                                // on a tap.
                                nobatTimeModels.add(new NobatTimeModel(jsonObject.getString("time"),jsonObject.getInt("count"),jsonObject.getInt("subid"),jsonObject.getString("monthname"),jsonObject.getString("clock")));

                            }

                            final LinearLayoutManager layoutManager = new LinearLayoutManager(NobatActivity.this);
                            ListViewTimes.setLayoutManager(layoutManager);
                            nobatTimeAdapter = new NobatTimeAdapter(NobatActivity.this,nobatTimeModels){
                                @Override
                                public void GoToGetReception(String time, String capcity) {
                                    try {
                                        TIME = time;
                                        Integer iCapcity =0;
                                        // The capacity text holds the remaining count unless it says unavailable or full
                                        if (!capcity.contains("قابل") && !capcity.contains("ظرفیت تکمــیل شـد")) {
                                            // Every non-digit is stripped before parsing, so "3
                                            // left" becomes 3. Text with no digits makes parseInt
                                            // throw, and the catch shows that as a toast.
                                            iCapcity = Integer.parseInt(capcity.replaceAll("[\\D]", ""));
                                        }

                                        // A count of zero covers both excluded texts and a parsed
                                        // 0; those slots show a sheet naming TIME instead.
                                        if (iCapcity > 0) {
                                            linearShowDateTime.setVisibility(View.GONE);
                                            linearInfo.setVisibility(View.VISIBLE);
                                            txtNobatNotVerDrName.setText(DR_NAME);
                                            txtNobatNotVerDate.setText(DATE);
                                            txtNobatNotVerTime.setText(TIME);
                                            txtNobatNotVerName.setText(User_NAME_FAMILY);
                                            txtNobatNotVerNationalCode.setText(USER_MELLICODE);
                                            txtNobatNotVerSubject.setText(NOBAT_SUBJECT);

                                            // With no stored national code, the input field is
                                            // shown here already, so the save button's check finds
                                            // it visible.
                                            if (USER_MELLICODE.isEmpty() || USER_MELLICODE == "-1") {
                                                inputMelliCode.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            bundle1.putString("message", "ساعت " + TIME + " قابل پذیرش نیست");
                                            bottomSheetDialogFragment.setArguments(bundle1);
                                            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(NobatActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            ListViewTimes.setAdapter(nobatTimeAdapter);
                            ListViewTimes.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        } else {
                            bundle1.putString("message", "هیچ زمانی جهت پذیرش یافت نشد");
                            bottomSheetDialogFragment.setArguments(bundle1);
                            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                            ListViewTimes.setVisibility(View.GONE);
                            progressDialog.dismiss();
                        }
                    } else {
                        // FirstFreeDate was last set by GetDates or AjaxGetMonthes and points the
                        // user to the next open day.
                        bundle1.putString("message", "متاسفانه سقف نوبت دهی برای روز "+ dayName + " " + Date+" پرشده است. " + FirstFreeDate);
                        bottomSheetDialogFragment.setArguments(bundle1);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                        ListViewTimes.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A missing times or limit key hides the list and toasts the parse error.
                    progressDialog.dismiss();
                    ListViewTimes.setVisibility(View.GONE);
                    Toast.makeText(NobatActivity.this, e.getMessage() + " - 1", Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the date requests, a failure here leaves the current slot list in place
                // and only toasts Volley's message.
                Toast.makeText(NobatActivity.this, error.getMessage() + " - 2", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        jsonObjectRequest.setTag(NobatActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the doctor's visit subjects into a vertical list and records which ones are paid.
     * Choosing a subject resets the date, month and time views, then AllowNextMonth decides
     * between fetching the month strip and fetching the date strip directly. This method also
     * creates the queue that the month and save requests later use.
     */
    private void GetSubjects(String dr_id) {
        progressDialog.show();

        String url = "https://doctor-yab.ir/Nobat/AjaxGetSubNobat/?id=" + dr_id;
        requestQueue = Volley.newRequestQueue(this);
        // Both lists are rebuilt, so a repeated call starts empty.
        ListSub = new ArrayList<>();
        CostlySubs =new ArrayList<String>();

        ListViewSubjects = findViewById(R.id.ListViewSubjects);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("Subjects");

                    if (jsonArray != null) {
                        for (int z = 0; z < jsonArray.length(); z++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(z);

                            String lbl=jsonObject.getString("sub");
                            String sub_id=jsonObject.getString("sub_id");
                            // Paid subjects get a marker in front of their label, and their id is
                            // added to CostlySubs so the date steps can send them to the browser.
                            if(jsonObject.getBoolean("IsPay"))
                            {
                                lbl ="\uD83D\uDCB3 " + lbl;
                               CostlySubs.add(sub_id);
                            }
                            // AllowNextMonth and limitNextMonth are passed along to the click
                            // callback, where they choose the month path and its limit.
                            ListSub.add(new NobatSubjectsModel(lbl,sub_id,jsonObject.getBoolean("AllowNextMonth"),jsonObject.getInt("limitNextMonth")));
                        }

                        LinearLayoutManager layoutManager = new LinearLayoutManager(NobatActivity.this);
                        arrayAdapterSubjects=new NobatSubjectsAdapter(NobatActivity.this,ListSub){
                            @Override
                            public void GetNobatDates(String subName, String subID,boolean AllowNextMonth,Integer limitNextMonth) {
                                try {
                                    LinearSubAndFirstDate.setVisibility(View.VISIBLE);
                                    txtNobatSubject.setText(subName);
                                    txtDate.setText("");
                                    NOBAT_SUBJECT = subName;
                                    recyclerViewDate.setVisibility(View.GONE);

                                    // With AllowNextMonth the user first picks a month, and
                                    // limitNextMonth is posted as limit. Otherwise the dates come
                                    // straight from GetDates and the month strip is hidden.
                                    if(AllowNextMonth)
                                    {
                                        AjaxGetMonthes(limitNextMonth,subID);
                                    }
                                    else
                                    {
                                        GetDates(dr_id,subID);
                                        recyclerViewMonthes.setVisibility(View.GONE);
                                    }

                                    // Clears the previous subject's slots. The empty catch absorbs
                                    // any exception from the view calls in this callback.
                                    ListViewTimes.setAdapter(null);
                                } catch (Exception e) {

                                }
                            }
                        };

                        ListViewSubjects.setLayoutManager(layoutManager);
                        ListViewSubjects.setAdapter(arrayAdapterSubjects);
                        progressDialog.dismiss();
                    } else {
                        bundle1.putString("message", "ساعتی جهت پذیرش یافت نشد");
                        bottomSheetDialogFragment.setArguments(bundle1);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    Toast.makeText(NobatActivity.this, e.getMessage() + " - 1", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed subject request shows its own sheet instance rather than the shared
                // one.
                BottomSheetDialogFragment bottomSheetDialogFragment = new BottonSheetAlertDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", "متاسفانه تاریخی جهت ثبت پذیرش یافت نشد");
                bottomSheetDialogFragment.setArguments(bundle);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                progressDialog.dismiss();
            }
        });
        jsonObjectRequest.setTag(NobatActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts limit and SubID and turns the returned months into a horizontal strip; tapping a month
     * calls GetAllDatesFromServer with that month's start and end dates. It also fills the
     * first-free line from the first month entry. It adds to the queue created by the last fetch.
     */
    void AjaxGetMonthes(Integer limit,String SubID)
    {
        progressDialog.show();
        String url = "https://doctor-yab.ir/Nobat/AjaxGetMonthes";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    try {
                       // The response is a bare array; wrap it to parse it as an object
                       String  responseAll="{\"Names\":"+response+"}";

                        // Example: a body of [{...},{...}] becomes {"Names":[{...},{...}]}, so the
                        // array can be read by its key.
                        JSONObject jsonObjectALL = new JSONObject(responseAll);
                        final JSONArray NamesALL = jsonObjectALL.getJSONArray("Names");
                        // FirstDate and FirstTime are read only from the first entry. An empty
                        // array throws here and ends in the error toast.
                        JSONObject jsonObjectNames=NamesALL.getJSONObject(0);

                        txtFirstDate.setText(Html.fromHtml("اولین تاریخ آزاد <b style='color:#FFE446'>" + jsonObjectNames.getString("FirstDate") + "</b> ساعت " + jsonObjectNames.getString("FirstTime") + "</b>"));
                        FirstFreeDate="اولین تاریخ آزاد "+jsonObjectNames.getString("FirstDate") + " ساعت " + jsonObjectNames.getString("FirstTime");
                        ArrayList<AllDates> result = new ArrayList<>();

                        for (int i=0;i<NamesALL.length();i++) {
                            JSONObject jsonObjectLoopArray=NamesALL.getJSONObject(i);
                            // Each entry supplies month, name, sDate, eDate and SubID. SubID is
                            // read as an int, which is why GetAllDatesFromServer turns it back
                            // into text.
                            result.add(new AllDates(jsonObjectLoopArray.getString("month"),jsonObjectLoopArray.getString("name"), jsonObjectLoopArray.getString("sDate"),jsonObjectLoopArray.getString("eDate"),jsonObjectLoopArray.getInt("SubID") ));
                        }

                        if(result.size() >0)
                        {
                            recyclerViewMonthes.setVisibility(View.VISIBLE);
                            NobatMonthesAdapter nobatMonthesAdapter=new NobatMonthesAdapter(result,NobatActivity.this){
                                @Override
                                public void GetAllDates(Integer SubId, String sDate, String eDate) {
                                    GetAllDatesFromServer(SubId,sDate,eDate);
                                }
                            };

                           recyclerViewMonthes.setAdapter(nobatMonthesAdapter);
                            LinearLayoutManager layoutManager=new LinearLayoutManager(NobatActivity.this, RecyclerView.HORIZONTAL, false);
                           recyclerViewMonthes.setLayoutManager(layoutManager);
                        }
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        Toast.makeText(NobatActivity.this, "متاسفانه عملیات با خطا روبرو شد", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NobatActivity.this, "متاسفانه عملیات با خطا روبرو شد", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("limit", limit.toString());
                params.put("SubID",SubID);

                return params;
            }
        };

        stringRequest.setTag(NobatActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the days between sDate and eDate for one month of a subject and shows them in the same
     * date strip GetDates uses; tapping a day leads to GetTimes. Unlike GetDates, it sends a JSON
     * body and leaves the first-free line alone, since AjaxGetMonthes has already set it.
     */
    void GetAllDatesFromServer(Integer SubId, String sDate, String eDate) {
        progressDialog.show();
            // SUB_ID is stored as text so the paid-subject lookup and the later requests match the
            // strings read from the subject list; SubId 7 becomes "7".
            SUB_ID=SubId.toString();
        if(CostlySubs.indexOf(SUB_ID)!= -1){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://doctor-yab.ir/Nobat/"+dr_id+"/?sub=" + SUB_ID)));
            progressDialog.dismiss();
            return;
        }
        requestQueue = Volley.newRequestQueue(this);
        final List<String> ListDates = new ArrayList<>();
        nobatDateModels = new ArrayList<>();
        // The JSON body uses the keys SubID, s and e. A failure while putting them is ignored, and
        // the request goes out with whatever keys were added.
        JSONObject json = new JSONObject();

        try {
            json.put("SubID",SubId);
            json.put("s",sDate);
            json.put("e",eDate);
        } catch (Exception e) {

        }

        // The response has the same shape as in GetDates: a Dates array whose items hold dayname
        // and date.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://doctor-yab.ir/Nobat/GetAllDates/", json, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("Dates");
                    if (jsonArray != null) {
                        for (int z = 0; z < jsonArray.length(); z++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(z);
                            ListDates.add(jsonObject.getString("dayname") + " " + jsonObject.getString("date"));
                            nobatDateModels.add(new NobatDateModel(jsonObject.getString("dayname"),jsonObject.getString("date")));
                        }

                       nobatDateModelArrayAdapter=new NobatDateListAdapter(nobatDateModels,NobatActivity.this){
                            @Override
                            public void LoadTimes(String date,String dayName) {
                                GetTimes(date,dayName);
                            }
                        };
                        recyclerViewDate.setAdapter(nobatDateModelArrayAdapter);

                        recyclerViewDate.setVisibility(View.VISIBLE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(NobatActivity.this, RecyclerView.HORIZONTAL, false);
                       recyclerViewDate.setLayoutManager(layoutManager);

                        progressDialog.dismiss();
                    } else {
                        Toast.makeText(NobatActivity.this, "برنامه پذیرش توسط پزشک تعریف نشده است", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    Toast.makeText(NobatActivity.this, e.getMessage() + " - 1", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    BottomSheetDialogFragment bottomSheetDialogFragment=new BottonSheetAlertDialog();

                    Bundle bundle=new Bundle();
                    bundle.putString("message","متاسفانه تاریخی جهت ثبت پذیرش یافت نشد");
                    bottomSheetDialogFragment.setArguments(bundle);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(),bottomSheetDialogFragment.getTag());
                   // Recovers the same way as the error path in GetDates.
                   recyclerViewDate.setAdapter(null);
                    ListViewTimes.setAdapter(null);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            }
        });
        // Waits 15000 ms per attempt instead of Volley's default 2500 ms, and keeps the default
        // retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag(NobatActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Checks a national code: it must not be blank, must be exactly 10 characters long, must not
     * be one digit repeated ten times, and its last digit must equal the check digit. Each failure
     * shows a message in the shared sheet before returning false, so callers only need to stop.
     */
    boolean ValidMelliCode(String NatCode) {
        String[] invalid = new String[]{"0000000000", "1111111111", "2222222222",
                "3333333333", "4444444444", "5555555555", "6666666666", "7777777777",
                "8888888888", "9999999999"};
        int mod;
        int max;
        int sum, codeVar;
        // The blank test trims the code but the length test does not, so a code padded with spaces
        // fails on length.
        if (NatCode.trim().isEmpty()) {
            bundle1.putString("message", "کد ملی وارد نشده است");
            bottomSheetDialogFragment.setArguments(bundle1);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            return false;
        } else if (NatCode.length() != 10) {
            bundle1.putString("message", "کد ملی 10 رقمی است ....");
            bottomSheetDialogFragment.setArguments(bundle1);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            return false;
        } else if (Arrays.asList(invalid).contains(NatCode)) {
            bundle1.putString("message", "لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است");
            bottomSheetDialogFragment.setArguments(bundle1);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            return false;
        } else {
            // Check digit: weighted sum of the first nine digits modulo 11
            max = 10;
            sum = 0;
            // Digit r is weighted 10 - r, so the weights run from 10 down to 2. For 1234567891:
            // 1×10 + 2×9 + 3×8 + 4×7 + 5×6 + 6×5 + 7×4 + 8×3 + 9×2 = 210.
            for (int r = 0; r <= 8; r++) {
                codeVar = Character.getNumericValue(NatCode.charAt(r));
                codeVar = (max - r) * codeVar;
                sum = sum + codeVar;
            }
            mod = sum % 11;
            // A remainder below 2 is itself the check digit; otherwise the check digit is 11 minus
            // the remainder. 210 mod 11 is 1, so 1234567891 passes. For 0000000019 the sum is 2,
            // the remainder is 2 and the check digit is 9, so it passes too.
            if (mod < 2) {
                codeVar = mod;
            } else {
                codeVar = 11 - mod;
            }
            if (Character.getNumericValue(NatCode.charAt(9)) == codeVar) {
                return true;
            } else {
                bundle1.putString("message", "لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است");
                bottomSheetDialogFragment.setArguments(bundle1);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                return false;
            }
        }
    }

    /**
     * Maps each Arabic-Indic digit and each Persian extended Arabic-Indic digit to the ASCII digit
     * of the same value and leaves other characters alone, so ۱۲۳ becomes 123. ValidMelliCode
     * already accepts these digits, because getNumericValue reads their values, so the conversion
     * only matters when the request is built.
     */
    protected String NumFaToEn(String text) {
        text = text.replace("٠", "0")
                .replace("١", "1")
                .replace("٢", "2")
                .replace("٣", "3")
                .replace("٤", "4")
                .replace("٥", "5")
                .replace("٦", "6")
                .replace("٧", "7")
                .replace("٨", "8")
                .replace("٩", "9")
                .replace("۰", "0")
                .replace("۱", "1")
                .replace("۲", "2")
                .replace("۳", "3")
                .replace("۴", "4")
                .replace("۵", "5")
                .replace("۶", "6")
                .replace("۷", "7")
                .replace("۸", "8")
                .replace("۹", "9");
        return text;
    }

    /**
     * Returns true as soon as Wi-Fi, the mobile network or the active network reports connected,
     * checked in that order. A network type the device reports as null counts as not connected.
     */
    public boolean IsConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo WiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (WiFi != null && WiFi.isConnected()) {
            return true;
        }
        NetworkInfo Mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (Mobile != null && Mobile.isConnected()) {
            return true;
        }
        NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
        if (activeNet != null && activeNet.isConnected()) {
            return true;
        }
        return false;

    }

    /**
     * An answer that comes after the screen is gone (closed or recreated) is dropped with its
     * spinner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        // requestQueue is still null when onCreate stopped at the offline check. Otherwise the
        // requests tagged with this activity in the latest queue are cancelled.
        if (requestQueue != null)
            requestQueue.cancelAll(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
