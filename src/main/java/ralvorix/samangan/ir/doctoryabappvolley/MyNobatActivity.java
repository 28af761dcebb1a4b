/*
 * Shows the user's appointments in two tabs, upcoming ("nobats") and past ("before"), each loaded
 * by a POST request when its tab button is clicked. onCreate reads the token and mobile number,
 * leaves for NoInternetActivity when offline, and otherwise wires the two tab buttons. GetMyNobats
 * cleans the text response into JSON and builds a MyNobatsAdapter for the tab. Only the upcoming
 * tab's adapter routes cancel requests to NobatCancelRequest, which confirms, posts the
 * cancellation and removes the row. All requests carry the activity as tag, so onDestroy can drop
 * any that are still pending.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottomSheetSuccess;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottonSheetAlertDialog;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.MyNobatsAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Model.MyNobatsModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNobatActivity extends AppCompatActivity {
    RecyclerView listMyNobats, listMyNobatsBefore;
    TextView btnNobats, btnBeforeNobats;
    /**
     * True until the tab's data has arrived or the server has said there is none; a tab click
     * fetches only while its flag is true, so a failed or empty load is retried on the next click.
     */
    boolean LOAD_NOBATS = true;
    boolean LOAD_BEFORE_NOBATS = true;
    /**
     * Set when the server answers with st false. A later click on that tab then shows the empty
     * layout instead of the list.
     */
    boolean Flag_Empty_Nobats = false;
    boolean Flag_Empty_Before_Nobats = false;
    RequestQueue requestQueue;
    SharedPreferences sharedPreferences;
    String TOKEN;
    String MyMobNumber;
    ProgressDialog progressDialog;
    Bundle bundle, bundle_base;
    BottomSheetDialogFragment bottomSheet;
    ArrayList<MyNobatsModel> myNobatsModels;
    ImageView imgBack;
    MyNobatsAdapter myNobatsAdapter;
    LinearLayout linearLayout_Empty, linearBeforeNobats, linearNobats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_nobat);

        bundle_base = new Bundle();
        // Replaces the Bundle made on the line above; it is null when the activity is started
        // without extras.
        bundle_base = getIntent().getExtras();
        // One Bundle shared by every bottom sheet; its "message" key is overwritten before each
        // sheet is shown.
        bundle = new Bundle();

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the spinner stays until a callback or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("لطفا کمی صبر کنید ...");
        sharedPreferences = getSharedPreferences("DoctorYabPref", Context.MODE_PRIVATE);
        // Get user token
        TOKEN = sharedPreferences.getString("utoken", "");

        // With extras present the number comes from "mob" (null if that key is absent); without
        // extras it falls back to the saved "user_id", or "0".
        if (bundle_base == null)
            MyMobNumber = sharedPreferences.getString("user_id", "0");
        else
            MyMobNumber = bundle_base.getString("mob");

        // Offline, NoInternetActivity takes over and the setup below is skipped.
        if (!IsConnect()) {
            // This return comes before requestQueue is created, which is why onDestroy checks it
            // for null; progressDialog is already set, so onDestroy can dismiss it.
            progressDialog.dismiss();
            Intent intent = new Intent(MyNobatActivity.this, NoInternetActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Created only after the connectivity check has passed.
        requestQueue = Volley.newRequestQueue(this);

        linearNobats = findViewById(R.id.linearMyNobats);
        linearBeforeNobats = findViewById(R.id.linearBeforMyNobats);
        linearLayout_Empty = findViewById(R.id.linearEmptyMyNobats);

        listMyNobats = findViewById(R.id.ListMyNobats);
        listMyNobatsBefore = findViewById(R.id.ListBeforeMyNobats);

        imgBack = findViewById(R.id.imgMyNobatsBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Btn Nobats Agenda
        btnNobats = findViewById(R.id.btnMyNobats);
        btnNobats.setOnClickListener((
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        linearNobats.setVisibility(View.VISIBLE);
                        linearBeforeNobats.setVisibility(View.GONE);
                        // Example: on the first click the flag is true and a request starts; after
                        // a non-empty answer it is false, so later clicks only switch views.
                        if (LOAD_NOBATS) {

                            GetMyNobats("nobats");
                        }
                        // On the first click the request is still running, so this check sees the
                        // old value; the response handler shows the empty layout itself.
                        if (Flag_Empty_Nobats) {
                            linearBeforeNobats.setVisibility(View.GONE);
                            linearNobats.setVisibility(View.GONE);
                            linearLayout_Empty.setVisibility(View.VISIBLE);
                        } else
                            linearLayout_Empty.setVisibility(View.GONE);


                        // Highlights the chosen tab button and resets the other one.
                        btnNobats.setBackground(ContextCompat.getDrawable(MyNobatActivity.this, R.drawable.btn_primary_rounded));
                        btnNobats.setTextColor(Color.parseColor("#ffffff"));

                        btnBeforeNobats.setBackground(ContextCompat.getDrawable(MyNobatActivity.this, R.drawable.rounded_btn));
                        btnBeforeNobats.setTextColor(Color.parseColor("#444444"));
                    }


                }
        ));
        // Btn Nobats Before Agenda
        btnBeforeNobats = findViewById(R.id.btnBeforeMyNobats);
        btnBeforeNobats.setOnClickListener((
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearBeforeNobats.setVisibility(View.VISIBLE);
                        linearNobats.setVisibility(View.GONE);
                        // Same lazy load as the upcoming tab, driven by its own flag.
                        if (LOAD_BEFORE_NOBATS)
                            GetMyNobats("before");

                        if (Flag_Empty_Before_Nobats) {
                            linearBeforeNobats.setVisibility(View.GONE);
                            linearNobats.setVisibility(View.GONE);
                            linearLayout_Empty.setVisibility(View.VISIBLE);
                        } else
                            linearLayout_Empty.setVisibility(View.GONE);

                        btnBeforeNobats.setBackground(ContextCompat.getDrawable(MyNobatActivity.this, R.drawable.btn_primary_rounded));
                        btnBeforeNobats.setTextColor(Color.parseColor("#ffffff"));

                        btnNobats.setBackground(ContextCompat.getDrawable(MyNobatActivity.this, R.drawable.rounded_btn));
                        btnNobats.setTextColor(Color.parseColor("#444444"));


                    }
                })
        );
    }

    // Get all nobats of user
    protected void GetMyNobats(final String type) {
        // Shown for every request; each path of both callbacks below dismisses it.
        progressDialog.show();

        // POST with a form body built in getParams; the answer is read as a plain string and
        // cleaned up before parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://medlist.example/Users/AjaxUserMyNobats", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The body is a quoted JSON string with escaped quotes. Example:
                // "{\"st\":true,\"data\":\"[..]\"}" loses its backslashes, then the quotes around
                // the array, then its outer quotes in the substring below, leaving
                // {"st":true,"data":[..]}. Removing every backslash also strips escapes inside
                // values.
                String json = response.replace("\\", "");
                json = json.replace("\"[", "[");
                json = json.replace("]\"", "]");
                // With backslashes gone, each escaped line break followed by a space reads "rn ";
                // this deletes it, and any literal "rn " in the text as well.
                json = json.replace("rn ", "");
                // Drops these empty-array members; only this exact spacing and trailing comma
                // match.
                json = json.replace("\"tblSmsForPrescriptions\": [],", "");
                json = json.replace("\"tblVisitCallWorkerReports\": [],", "");
                // Strips the outer quotes. A response shorter than two characters makes substring
                // throw StringIndexOutOfBoundsException, which the JSONException handler below
                // does not catch.
                json = json.substring(1, json.length() - 1);

                try {
                    JSONObject object = new JSONObject(json);
                    // st false means the server has no appointments of this type; see the else
                    // branch.
                    if (object.getBoolean("st")) {
                        ArrayList<MyNobatsModel> models = new ArrayList<>();
                        JSONArray arrayMyNobats = object.getJSONArray("data");
                        // Every item needs all ten keys; one missing key aborts the whole list in
                        // the catch below, and the tab's LOAD flag stays true.
                        for (int i = 0; i < arrayMyNobats.length(); i++) {
                            JSONObject itemObject = arrayMyNobats.getJSONObject(i);
                            models
                                    .add(new MyNobatsModel(
                                                    itemObject.getInt("Id"),
                                                    itemObject.getString("name").replace("ي", "ی"),
                                                    itemObject.getString("code"),
                                                    itemObject.getString("MelliCode"),
                                                    itemObject.getString("date"),
                                                    itemObject.getString("time"),
                                                    itemObject.getString("username"),
                                                    itemObject.getString("subject").replace("ي", "ی"),
                                                    itemObject.getString("DayOfYearRequested"),
                                                    itemObject.getString("mob")
                                            )
                                    );

                        }
                        // With st true but an empty array, only a toast is shown and the LOAD flag
                        // stays true, so the next click asks again.
                        if (arrayMyNobats.length() > 0) {
                            LinearLayoutManager lManager = new LinearLayoutManager(getBaseContext());
                            // type is always one of the two literals passed by the tab handlers,
                            // and identical literals are interned, so == matches them.
                            if (type == "nobats") {
                                LOAD_NOBATS = false;
                                myNobatsModels = models;
                                // Anonymous subclass whose cancel hook forwards the row's values
                                // and position to NobatCancelRequest.
                                myNobatsAdapter = new MyNobatsAdapter(MyNobatActivity.this, myNobatsModels,true) {
                                    @Override
                                    public void UserNobatCancelRequest(String ReceptionID, String MelliCode, String Mob, int pos) {
                                        NobatCancelRequest(ReceptionID, MelliCode, Mob, pos);
                                    }

                                };

                                listMyNobats.setLayoutManager(lManager);
                                listMyNobats.setAdapter(myNobatsAdapter);
                                // Only this tab keeps its list and adapter in the fields, so a
                                // cancel always refreshes the current list.
                                myNobatsAdapter.notifyDataSetChanged();

                            } else {
                                LOAD_BEFORE_NOBATS = false;
                                // Kept only in a local variable, and its cancel hook does nothing,
                                // so past appointments cannot be cancelled.
                                MyNobatsAdapter beforeAdapter = new MyNobatsAdapter(MyNobatActivity.this, models,false) {
                                    @Override
                                    public void UserNobatCancelRequest(String ReceptionID, String MelliCode, String Mob, int pos) {


                                    }

                                };
                                
                                listMyNobatsBefore.setLayoutManager(lManager);
                                listMyNobatsBefore.setAdapter(beforeAdapter);
                                beforeAdapter.notifyDataSetChanged();
                            }


                        } else {
                            Toast.makeText(MyNobatActivity.this, "پذیرش ثبت شده ای یافت نشد", Toast.LENGTH_LONG).show();
                        }
                        // Runs after a toast on empty data too, so the empty layout is hidden in
                        // both cases.
                        linearLayout_Empty.setVisibility(View.GONE);
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                        // The empty layout is shown at once, and the flags make later clicks on
                        // this tab show it again without a new request.
                        linearLayout_Empty.setVisibility(View.VISIBLE);
                        if (type == "nobats") {
                            Flag_Empty_Nobats = true;
                            LOAD_NOBATS = false;
                        } else {
                            Flag_Empty_Before_Nobats = true;
                            LOAD_BEFORE_NOBATS = false;
                        }
                    }


                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    // The exception text goes to the alert sheet; the LOAD flag is unchanged, so
                    // the next click retries.
                    bottomSheet = new BottonSheetAlertDialog();
                    bundle.putString("message", e.toString());
                    bottomSheet.setArguments(bundle);
                    bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                bottomSheet = new BottonSheetAlertDialog();
                // A network or server error leaves the flags unchanged, so the tab loads again on
                // its next click.
                bundle.putString("message", error.toString());
                bottomSheet.setArguments(bundle);
                bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields: the mobile number, the tab type and the saved token.
                Map<String, String> params = new HashMap<>();
                params.put("mob", MyMobNumber);
                params.put("type", type);
                params.put("token", TOKEN);
                return params;
            }
        };

        // Each attempt waits up to 15000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The tag lets onDestroy cancel this request through cancelAll(this).
        stringRequest.setTag(MyNobatActivity.this);
        requestQueue.add(stringRequest);
    }


    /**
     * Asks for confirmation, then posts the cancellation. pos indexes myNobatsModels, the current
     * tab's list.
     */
    void NobatCancelRequest(final String ReceptionID, final String MelliCode, final String Mob, final int pos) {

        // Confirmation dialog built from a custom layout with its own message and two buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        builder.setView(dialogView);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);

        final AlertDialog alert = builder.create();
        TextView msg = dialogView.findViewById(R.id.lblAlertDialog);
        msg.setText("آیا از لغو پذیرش اطمینان دارید؟");

        Button btnExit = dialogView.findViewById(R.id.btnExitDialog);
        btnExit.setText("بــله");

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog stays open during the request; every callback closes
                // both the spinner and the dialog.
                progressDialog.show();
                // Shows the reception id, national code and mobile number being cancelled.
                Toast.makeText(MyNobatActivity.this, ReceptionID + " - " + MelliCode +
                        "- " + Mob, Toast.LENGTH_LONG).show();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://medlist.example/Users/UserDelNobatFromApp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Unlike the list response, this body is parsed directly as an object
                            // with "st" and "msg".
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("st")) {
                                progressDialog.dismiss();

                                bottomSheet = new BottomSheetSuccess();
                                bundle.putString("message", object.getString("msg"));
                                bottomSheet.setArguments(bundle);
                                bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());

                                // Refresh list
                                myNobatsModels.remove(pos);
                                // Redraws the whole list after the row at pos has been removed and
                                // the rows after it have shifted up.
                                myNobatsAdapter.notifyDataSetChanged();
                                alert.dismiss();


                            } else {
                                progressDialog.dismiss();
                                bottomSheet = new BottonSheetAlertDialog();
                                // The server's own message explains why the cancellation was
                                // refused.
                                bundle.putString("message", object.getString("msg"));
                                bottomSheet.setArguments(bundle);
                                bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
                                alert.dismiss();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            bottomSheet = new BottonSheetAlertDialog();
                            // A response that is not a JSON object with "st" and "msg" lands here,
                            // and the row stays in the list.
                            bundle.putString("message", e.getMessage());
                            bottomSheet.setArguments(bundle);
                            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
                            alert.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        bottomSheet = new BottonSheetAlertDialog();
                        // On a network or server error the row is kept and the dialog closes.
                        bundle.putString("message", error.getMessage());
                        bottomSheet.setArguments(bundle);
                        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
                        alert.dismiss();

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Form fields for the cancellation: reception id, national code, mobile
                        // number and token.
                        Map<String, String> params = new HashMap<>();
                        params.put("ReceptionID", ReceptionID);
                        params.put("Mellicode", MelliCode);
                        params.put("Mob", Mob);
                        params.put("token", TOKEN);

                        return params;
                    }
                };
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        15000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Tagged like the list requests, so onDestroy cancels it if it is still pending.
                stringRequest.setTag(MyNobatActivity.this);
                requestQueue.add(stringRequest);
            }

        });

        // Closes the dialog without sending anything.
        Button btnCancel = dialogView.findViewById(R.id.btnCancelDialog);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }


    /**
     * True as soon as the Wi-Fi network, the mobile network or the active network reports it is
     * connected; false only when none does.
     */
    public boolean IsConnect() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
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
        // progressDialog is always set here, because onCreate creates it before any early return;
        // dismissing it avoids a leaked window.
        progressDialog.dismiss();
        if (requestQueue != null)
            requestQueue.cancelAll(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
