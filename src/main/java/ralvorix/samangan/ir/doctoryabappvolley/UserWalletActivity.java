/*
 * Shows a user's wallet balance and sends a payout request carrying an amount and a Sheba number
 * to a web service. On creation it reads "name", "mob" and "utoken" from the launching intent's
 * extras, titles the screen with the name, and posts the token at once to fetch the balance. The
 * check-out button checks both fields before posting amount, Sheba, mobile and token. Answers and
 * errors appear in bottom sheets whose arguments come from one shared Bundle. Both requests use
 * one Volley queue, show a spinner the listeners dismiss, and are tagged with the activity so
 * onDestroy can cancel them.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletActivity extends AppCompatActivity {
    ImageView imgUserWalletBack;
    TextView txtUserNameFamily, txtAmount;
    /**
     * bundleGetMob holds the launching intent's extras; bundle1 is reused as the arguments of
     * every bottom sheet, with its "message" key overwritten before each show.
     */
    Bundle bundleGetMob, bundle1;
    RequestQueue requestQueue;
    /**
     * Holds the most recently shown sheet; each message builds a new instance rather than reusing
     * this one.
     */
    BottomSheetDialogFragment bottomSheetDialogFragment;
    ProgressDialog progressDialog;
    EditText txtUserShaba, txtHowMuchToBackPay;
    Button btnUserCheckOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wallet);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("کمی صبر کنید ...");
        // Back or an outside tap can hide the spinner, but that does not cancel the request in
        // flight.
        progressDialog.setCancelable(true);
        bundle1 = new Bundle();
        imgUserWalletBack = findViewById(R.id.imgUserWalletBack);
        imgUserWalletBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The launcher must supply "name", "mob" and "utoken"; the token is read again each time a
        // request builds its parameters.
        bundleGetMob = getIntent().getExtras();
        txtUserNameFamily = findViewById(R.id.txtUserNameFamily);
        txtUserNameFamily.setText("کیف پول " + bundleGetMob.getString("name"));
        requestQueue = Volley.newRequestQueue(this);
        txtUserShaba = findViewById(R.id.txtUserShaba);
        txtHowMuchToBackPay = findViewById(R.id.txtHowMuchToBackPay);
        btnUserCheckOut = findViewById(R.id.btnUserRequestPay);
        btnUserCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when both fields contain text other than spaces.
                if (!TextUtils.isEmpty(txtHowMuchToBackPay.getText().toString().trim()) && !TextUtils.isEmpty(txtUserShaba.getText().toString().trim())) {
                    // Values go out trimmed but otherwise unchecked, so the amount's and Sheba's
                    // format is judged only by the server's answer.
                    AjaxRequestCheckOut(txtHowMuchToBackPay.getText().toString().trim(), txtUserShaba.getText().toString().trim());
                } else {
                    bottomSheetDialogFragment = new BottonSheetAlertDialog();
                    bundle1.putString("message", "شماره شبا و یا مبلغ به درستی وارد نشده است");
                    bottomSheetDialogFragment.setArguments(bundle1);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    progressDialog.dismiss();
                }
            }
        });
        txtAmount = findViewById(R.id.txtAmount);
        // Called last because its listeners write into txtAmount, which must already be bound.
        GetWallet();
    }

    private void AjaxRequestCheckOut(String amount, String Sheba) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://health-portal.example/Users/UserCheckOut", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server returns a quoted, escaped JSON string; unwrap it before parsing
                String unescaped = response.replace("\\", "");
                // With a body of "{\"st\":true,\"msg\":\"ok\"}" including the outer quotes,
                // removing backslashes gives "{"st":true,"msg":"ok"}", and dropping the first and
                // last character leaves {"st":true,"msg":"ok"}.
                String unquoted = unescaped.substring(1, unescaped.length() - 1);
                // A nested object that arrived as a quoted string, such as "data":"{...}", becomes
                // a real object "data":{...}.
                String json = unquoted.replace("\"{", "{").replace("}\"", "}");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing "st", or a missing "msg" below, throws and lands in the catch, so
                    // the user sees the parse error instead.
                    Boolean st = jsonObject.getBoolean("st");
                    if (st == true) {
                        bundle1.putString("message", jsonObject.getString("msg"));
                        bottomSheetDialogFragment = new BottomSheetSuccess();
                        bottomSheetDialogFragment.setArguments(bundle1);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                        // The success and failure branches differ only in the sheet class; both
                        // show the server's "msg".
                        progressDialog.dismiss();
                    } else {
                        bundle1.putString("message", jsonObject.getString("msg"));
                        bottomSheetDialogFragment = new BottonSheetAlertDialog();
                        bottomSheetDialogFragment.setArguments(bundle1);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                        progressDialog.dismiss();
                    }
                } catch (JSONException ex) {
                    // The JSON parser's own error text is what the user reads.
                    bundle1.putString("message", ex.getMessage());
                    bottomSheetDialogFragment = new BottonSheetAlertDialog();
                    bottomSheetDialogFragment.setArguments(bundle1);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and error status codes arrive here; the Volley error's message
                // is shown as is.
                bundle1.putString("message", error.getMessage());
                bottomSheetDialogFragment = new BottonSheetAlertDialog();
                bottomSheetDialogFragment.setArguments(bundle1);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("shaba", Sheba);
                // Identity comes from the launching extras, not from the form; "UserMob" and
                // "userToken" must match the server's expected keys.
                params.put("UserMob", bundleGetMob.getString("mob"));
                params.put("userToken", bundleGetMob.getString("utoken"));
                params.put("fromApp", "yes");

                return params;
            }
        };
        // Timeout is 15000 ms and no retry: the server may already have paid out on a timed-out
        // attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The activity itself is the tag, which is what cancelAll(this) in onDestroy matches.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    void GetWallet() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://health-portal.example/Users/GetWallet", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Unlike the check-out answer, this body is parsed directly with no
                    // unwrapping.
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean st = jsonObject.getBoolean("st");
                    if (st == true) {
                        // A blank "data" shows the same fixed message as st false; "12000" would
                        // display as "12000" followed by the currency word.
                        if (jsonObject.getString("data").trim().isEmpty()) {
                            txtAmount.setText(" \uD83D\uDE1Fکیف پولت خالیه که !!");
                        } else {
                            txtAmount.setText(jsonObject.getString("data") + " تومان");
                        }
                    } else {
                        txtAmount.setText(" \uD83D\uDE1Fکیف پولت خالیه که !!");
                    }
                    // Dismissed once here after either branch sets the text.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    bundle1.putString("message", e.getMessage());
                    bottomSheetDialogFragment = new BottonSheetAlertDialog();
                    bottomSheetDialogFragment.setArguments(bundle1);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    progressDialog.dismiss();
                    // A parse failure both raises an alert and resets the balance line to the
                    // fixed message.
                    txtAmount.setText(" \uD83D\uDE1Fکیف پولت خالیه که !!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bundle1.putString("message", error.getMessage());
                bottomSheetDialogFragment = new BottonSheetAlertDialog();
                bottomSheetDialogFragment.setArguments(bundle1);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                progressDialog.dismiss();
                // The balance line is reset so a failed fetch never leaves it blank.
                txtAmount.setText(" \uD83D\uDE1Fکیف پولت خالیه که !!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This endpoint takes the token under "token", whereas check-out sends it as
                // "userToken".
                params.put("token", bundleGetMob.getString("utoken"));
                return params;
            }
        };
        // Retries use Volley's default count and backoff, unlike check-out's zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * An answer that comes after the screen is closed is dropped with its spinner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed before the activity's window goes away, because a request cancelled below
        // never reaches a listener that would dismiss it.
        progressDialog.dismiss();
        requestQueue.cancelAll(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation in this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
