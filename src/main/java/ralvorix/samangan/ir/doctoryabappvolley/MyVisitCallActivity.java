/*
 * Lists the visit-call records for the user whose token is stored in shared preferences, or sends
 * the user to NoInternetActivity when no network is up. onCreate reads the token, checks
 * connectivity and then calls GetMyVisitCalls. That method posts the token with Volley, unwraps
 * the quoted reply and parses it into MyVisitCallModel items for a RecyclerView. A false "st"
 * flag, a JSON parse error and a network error all end in the same bottom-sheet alert, filled from
 * the shared bundle field. The request is tagged with the activity so onDestroy can cancel it.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottonSheetAlertDialog;
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.MyVisitCallAdeptor;
import ralvorix.samangan.ir.doctoryabappvolley.Model.MyVisitCallModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVisitCallActivity extends AppCompatActivity {

    ImageView imgMyVisitCallBack;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;

    RecyclerView recyclerViewVisitCalls;
    ArrayList<MyVisitCallModel> myVisitCallModels;
    MyVisitCallAdeptor myVisitCallAdeptor;
    String TOKEN;
    RequestQueue requestQueue;

    /**
     * Each failure path replaces this with a new BottonSheetAlertDialog instance.
     */
    BottomSheetDialogFragment bottomSheet;
    /**
     * Created once in onCreate and shared by every alert path; each path overwrites its "message"
     * key before setting it as the dialog's arguments.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visit_call);

        imgMyVisitCallBack = findViewById(R.id.imgMyVisitCallBack);
        imgMyVisitCallBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new ProgressDialog(MyVisitCallActivity.this);
        // Because the dialog is not cancelable, the spinner goes away only through dismiss in a
        // response callback or in onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");

        sharedPreferences = getSharedPreferences("DoctorYabPref", Context.MODE_PRIVATE);
        // Falls back to an empty string when nothing is stored under "utoken", and that empty
        // value is still sent as the token parameter.
        TOKEN = sharedPreferences.getString("utoken", "");

        // Returns before the bundle and request queue are created, so requestQueue stays null on
        // this path. Because finish() removes this screen, closing NoInternetActivity leads back
        // to whatever activity was beneath this one.
        if (!IsConnect()) {
            progressDialog.dismiss();
            startActivity(new Intent(MyVisitCallActivity.this, NoInternetActivity.class));
            finish();
            return;
        }

        bundle = new Bundle();

        recyclerViewVisitCalls = findViewById(R.id.ListMyVisitCall);
        requestQueue = Volley.newRequestQueue(MyVisitCallActivity.this);

        GetMyVisitCalls();

    }

    /**
     * Must run after onCreate has set requestQueue, recyclerViewVisitCalls and bundle. Volley
     * delivers the reply or error on the main thread, so the callbacks can touch views and dialogs
     * directly.
     */
    private void GetMyVisitCalls() {

        progressDialog.show();

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/Users/AjaxUserMyVisitCall",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server sends the JSON as an escaped, quoted string; unwrap it before parsing
                        String json = response.replace("\\", "");
                        // Worked example: a body "{\"st\":true,\"data\":\"[{...}]\"}" with outer
                        // quotes loses its backslashes to give "{"st":true,"data":"[{...}]"}".
                        // These two replaces then drop the quotes around the array, and the
                        // substring below strips the outer pair, leaving
                        // {"st":true,"data":[{...}]}.
                        json = json.replace("\"[", "[");
                        json = json.replace("]\"", "]");
                        // Once the backslashes are gone, escaped line breaks remain as the letters
                        // rn; these two replaces remove them where a space or a closing bracket
                        // follows.
                        json = json.replace("rn ", "");
                        json = json.replace("rn]", "]");
                        // Removes these keys only when they hold an empty array written exactly
                        // this way, with one space after the colon and a trailing comma.
                        json = json.replace("\"tblSmsForPrescriptions\": [],", "");
                        json = json.replace("\"tblVisitCallWorkerReports\": [],", "");
                        // Strips the first and last characters, which are the quotes around the
                        // whole JSON text.
                        json = json.substring(1, json.length() - 1);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // This and the getters below throw JSONException on a missing or
                            // mistyped key, which lands in the catch block and shows the exception
                            // text.
                            boolean st = jsonObject.getBoolean("st");
                            if (st) {
                                // A fresh list is built on each successful reply. Three string
                                // arguments of every model are passed as empty strings, and the
                                // per-item "st" is read as an int.
                                myVisitCallModels = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    MyVisitCallModel myVisitCallModel = new MyVisitCallModel(object.getInt("id"),
                                            object.getString("dr_username"), "", "",
                                            object.getString("date"), object.getString("time"),
                                            "", object.getInt("st"), object.getString("pay"),
                                            object.getString("token"));
                                    myVisitCallModels.add(myVisitCallModel);
                                }

                                // With zero items no adapter is attached and a long toast appears
                                // instead; the spinner is dismissed in both cases.
                                if (jsonArray.length() > 0) {
                                    RecyclerView.LayoutManager myLayoutManager = new LinearLayoutManager(getBaseContext());
                                    // When a row calls ShowPrereception with its token,
                                    // WebViewActivity opens the prescription URL with that token
                                    // as the tkn query value.
                                    myVisitCallAdeptor = new MyVisitCallAdeptor(MyVisitCallActivity.this, myVisitCallModels) {
                                        @Override
                                        public void ShowPrereception(String token) {
                                            Intent intent = new Intent(MyVisitCallActivity.this, WebViewActivity.class);
                                            intent.putExtra("url", "https://clinic-app.example/Users/prescription/?tkn=" + token);
                                            startActivity(intent);
                                        }
                                    };

                                    recyclerViewVisitCalls.setLayoutManager(myLayoutManager);
                                    recyclerViewVisitCalls.setAdapter(myVisitCallAdeptor);
                                    myVisitCallAdeptor.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(MyVisitCallActivity.this, "\u0645\u0634\u0627\u0648\u0631\u0647 \u062a\u0644\u0641\u0646\u06cc \u062b\u0628\u062a \u0634\u062f\u0647 \u0627\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f", Toast.LENGTH_LONG).show();
                                }
                                progressDialog.dismiss();
                            } else {
                                // When "st" is false, the server's "msg" text is what the bottom
                                // sheet shows.
                                progressDialog.dismiss();
                                bottomSheet = new BottonSheetAlertDialog();
                                bundle.putString("message",jsonObject.getString("msg"));
                                bottomSheet.setArguments(bundle);
                                bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            bottomSheet =new BottonSheetAlertDialog();
                            bundle.putString("message",e.toString());
                            bottomSheet.setArguments(bundle);
                            bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, connection failures and HTTP error statuses; the error's
                // toString becomes the alert message.
                progressDialog.dismiss();
                bottomSheet = new BottonSheetAlertDialog();
                bundle.putString("message",error.toString());
                bottomSheet.setArguments(bundle);
                bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", TOKEN);
                return params;
            }
        };

        // Allows a 15000 ms timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the activity lets cancelAll(this) in onDestroy drop exactly this screen's
        // pending requests.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

    }


    /**
     * Returns true as soon as Wi-Fi, then mobile, then the active network reports connected. It
     * returns false only when all three are null or not connected.
     */
    public boolean IsConnect() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnected()) {
            return true;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * An answer that comes after the screen is gone (closed or recreated) is dropped with its
     * spinner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Safe to call even when no request was made, because the dialog is created before the
        // connectivity check.
        progressDialog.dismiss();
        // Null when onCreate returned early for lack of a network.
        if (requestQueue != null)
            requestQueue.cancelAll(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
