/*
 * Runs the phone-number sign-in and sign-up screen: a number is checked with the server, or a new
 * account is registered, and either path can lead to a panel where an SMS code is entered and
 * confirmed. Each server call is a Volley form POST whose reply is a quoted JSON string, which the
 * listener unwraps before it reads the "st" flag. The number being verified is kept in _Username,
 * which CheckUser or the register button set and which SendSmsAgain and CheckRegCode later send. A
 * confirmed code stores the returned user data in shared preferences and opens UserPanelActivity.
 * An SMS Retriever session, plus a receiver registered only between onResume and onPause, can fill
 * in and submit the code by itself, while CountDown holds back the resend button for two minutes.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottonSheetAlertDialog;
import ralvorix.samangan.ir.doctoryabappvolley.Helpers.AppSMSBroadcastReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class UserLoginActivity extends AppCompatActivity {
    /**
     * One Volley queue serves every request on this screen. Each request is tagged with the
     * activity so that onDestroy can cancel whatever is still pending.
     */
    RequestQueue requestQueue;
    /**
     * Spinner shown while a request runs. It is set cancelable, so a back press can close it
     * before the response arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Opened in onCreate. It supplies SMS_token for the from_app parameter and receives the user
     * fields after a confirmed code.
     */
    SharedPreferences sharedPreferences;
    /**
     * A single bottom-sheet instance is reused for every validation and server message. The text
     * travels in its arguments under the key "message".
     */
    BottomSheetDialogFragment bottomSheetDialogFragment;
    /**
     * btnSendCode is hidden after a resend attempt and shown again only when a countdown finishes.
     */
    Button btnSendCode,btnGoLogin;
    /**
     * Login number field. Its text has spaces stripped before the length check.
     */
    MaskedEditText txtUsername;
    Button btnLogin;
    EditText txtNameFamily;
    EditText txtUsernameReg;
    EditText txtPassReg;
    /**
     * Code entry field, typed by hand or filled by the SMS listener before it calls CheckRegCode.
     */
    EditText txtCode;
    /**
     * Shows the remaining countdown as mm:ss, or a notice when the server refuses another resend.
     */
    TextView txtTimer;
    /**
     * Mobile number the code step works on. It is set by a successful CheckUser or by the register
     * click, then sent by SendSmsAgain and CheckRegCode and saved as user_id.
     */
    String _Username;
    /**
     * Guard read by UserRegister: while false, UserRegister returns without sending anything.
     */
    boolean reqToRegister = true;
    // init broadcast receiver
    private AppSMSBroadcastReceiver appSMSBroadcastReceiver;

    // init intent filter
    private IntentFilter intentFilter;
    
    /**
     * The handlers move between the login, register and code panels by switching their visibility.
     */
    LinearLayout linearCode,linearRegister,linearLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // The retriever starts listening first. The receiver object built next is only registered
        // in onResume, so it has to exist before onCreate returns.
        smsListener();
        initBroadCast();

        // Any exception during setup is shown as a toast, and the listeners after the failing step
        // stay unset.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("لطفا کمی تحمل فرمایید");
            txtUsername=findViewById(R.id.txtUsername);
            txtTimer=findViewById(R.id.txtTimer);
            bottomSheetDialogFragment = new BottonSheetAlertDialog();
           // One Bundle is shared by all the validation messages below. Each message overwrites
           // the same "message" key before the sheet is shown.
           final Bundle args = new Bundle();
            requestQueue = Volley.newRequestQueue(this);
            sharedPreferences=getSharedPreferences("DoctorYabPref",MODE_PRIVATE);

            btnLogin = findViewById(R.id.btnLogin);

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the click opens NoInternetActivity instead of sending
                    // anything.
                    if (IsConnect() == false) {
                        UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, NoInternetActivity.class));
                        return;
                    }
                    // Spaces are removed before the length check, so "0912 345 6789" becomes
                    // "09123456789", 11 characters, and passes the > 10 test.
                    String Username=txtUsername.getText().toString().replace(" " ,"").trim();
                    if (Username.length()>10){
                        progressDialog.show();
                        CheckUser(Username);
                    }
                    else
                    {
                        Toast.makeText(UserLoginActivity.this, "شماره همراه را به صورت صحیح وارد کنید", Toast.LENGTH_LONG).show();
                    }
                }
            });

            //---------------- User Register ---------------------//
            linearRegister=findViewById(R.id.LinearUserRegister);
            linearLogin=findViewById(R.id.LinearUserLogin);
            // Going to registration hides the login panel. btnGoLogin reverses this.
            Button btnGoRegister=findViewById(R.id.btnGoRegister);
            btnGoRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linearLogin.setVisibility(View.GONE);
                    linearRegister.setVisibility(View.VISIBLE);
                }
            });
            Button btnRegister=findViewById(R.id.btnRegister);

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The register fields are looked up again on each click and kept in fields.
                    // Only this handler reads them.
                    txtNameFamily = UserLoginActivity.this.findViewById(R.id.txtNameRegister);
                    txtUsernameReg = UserLoginActivity.this.findViewById(R.id.txtUsernameRegister);
                    txtPassReg = UserLoginActivity.this.findViewById(R.id.txtPasswordRegister);

                    // A number is rejected when it is shorter than 11 characters or fails
                    // CheckValidMob, so only an 11-character "09..." number passes, as at login.
                    if (txtUsernameReg.getText().length() <11 || CheckValidMob(txtUsernameReg.getText().toString()) == false){
                    args.putString("message", "شماره موبایل اشتباه است");
                    bottomSheetDialogFragment.setArguments(args);
                    bottomSheetDialogFragment.show(UserLoginActivity.this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    return;
                }
                    // Checks run in a fixed order (number, name, empty password, short password),
                    // and only the first failure is shown.
                    if (txtNameFamily.getText().toString().isEmpty()) {
                        args.putString("message", "نام و فامیلی وارد نشده است");
                        bottomSheetDialogFragment.setArguments(args);
                        bottomSheetDialogFragment.show(UserLoginActivity.this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                        return;
                    }

                    if (txtPassReg.getText().toString().isEmpty()) {
                        args.putString("message", "کلمه عبور وارد نشده است");
                        bottomSheetDialogFragment.setArguments(args);
                        bottomSheetDialogFragment.show(UserLoginActivity.this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                        return;
                    }

                    // A password needs at least 6 characters. "12345" is refused, "123456" passes.
                    if (txtPassReg.getText().length() < 6) {
                        args.putString("message", "کلمه عبور باید بیش از 5 حرف باشد"); bottomSheetDialogFragment.setArguments(args);
                        bottomSheetDialogFragment.show(UserLoginActivity.this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                        return;
                    }

                    // The number is saved before the request so that a later resend or code check
                    // sends this same number.
                    _Username=txtUsernameReg.getText().toString();

                    // UserRegister only queues the request and returns, so this block completes
                    // before any response arrives.
                    try {

                        progressDialog.show();
                    UserRegister(txtUsernameReg.getText().toString(), txtPassReg.getText().toString(), txtNameFamily.getText().toString());
                    }
                    catch (Exception ex)
                    {
                        progressDialog.show();
                        reqToRegister=true;
                    }
                    finally {
                        reqToRegister=true;
                        progressDialog.dismiss();
                    }
                }
            });
            txtCode=findViewById(R.id.txtRegCode);
            Button btnCheckCode=findViewById(R.id.btnCheckRegCode);
            btnCheckCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A code of one to three characters is refused here before any request is
                    // made.
                    if (!txtCode.getText().toString().isEmpty() && txtCode.getText().toString().length()<4)
                    {
                        args.putString("message", "کد باید 4 رقمی باشد");
                        bottomSheetDialogFragment.setArguments(args);
                        bottomSheetDialogFragment.show(UserLoginActivity.this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    }
                    else
                    {
                        progressDialog.show();
                        CheckRegCode(txtCode.getText().toString());
                        progressDialog.dismiss();
                    }
                }
            });

            btnSendCode=findViewById(R.id.btnSendCodeAgain);

            // Resend is only reachable when the button is visible, that is, after a countdown has
            // run out.
            btnSendCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  SendSmsAgain();
                }
            });

            btnGoLogin=findViewById(R.id.btnGoLoginFromReg);

            btnGoLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linearRegister.setVisibility(View.GONE);
                    linearLogin.setVisibility(View.VISIBLE);
                }
            });
        }
        catch (Exception ex){
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    //----------------- Send Sms Again-----------------//
    private void SendSmsAgain(){
        progressDialog.show();
        // Asks the server to send the code again to _Username.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/Register/SendSmsAgain", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body such as "{\"st\":true}" (with its outer quotes) loses its backslashes and
                // then its first and last characters, leaving {"st":true}. A body shorter than two
                // characters makes substring throw StringIndexOutOfBoundsException.
                response = response.replace("\\", "");
                response = response.substring(1, response.length() - 1);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing "st" key throws JSONException, and the catch below then only logs
                    // it and closes the spinner.
                    if (obj.getBoolean("st") == true) {
                        // On success a new two-minute countdown starts and the button stays hidden
                        // until it ends.
                        CountDown();
                        btnSendCode.setVisibility(View.GONE);
                    }
                    else
                    {
                        Toast.makeText(UserLoginActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        // On refusal the button is hidden and no countdown is started, so it does
                        // not come back on this screen.
                        btnSendCode.setVisibility(View.GONE);
                        txtTimer.setText("امکان ارسال مجدد کد نیست");
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // _Username must already hold the number from the login or register step.
                params.put("mob", _Username);
                return params;
            }
        };
        // 15-second timeout with Volley's default retry count and backoff multiplier, which gives
        // one retry with a doubled timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(UserLoginActivity.this);
        requestQueue.add(stringRequest);
    }

    //--------------- Check Code with Server ----------------//
    private void CheckRegCode(final String Code){
        // Sends the number and code for confirmation. Both the typed code and the SMS listener
        // call this.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/Register/UserAppCheckConfirmed", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    response = response.replace("\\", "");
                    // The extra replacements also unwrap JSON objects embedded as strings, so
                    // "data":"{"a":1}" becomes "data":{"a":1} before parsing.
                    response = response.substring(1, response.length() - 1).replace("\"{","{").replace("}\"","}");
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("st") == true)
                    {
                        // If any of "data", "data2" or "UserToken" is missing, getString throws
                        // before apply, and none of these values is written.
                        SharedPreferences.Editor editor =  sharedPreferences.edit();
                        editor.putString("user_id",_Username);
                        editor.putString("User_NameFamily",obj.getString("data"));
                        editor.putString("User_MelliCode",obj.getString("data2"));
                        editor.putString("utoken",obj.getString("UserToken"));
                        // apply commits to memory at once and writes to disk in the background.
                        editor.apply();
                        Toast.makeText(UserLoginActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(UserLoginActivity.this, UserPanelActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so back from the
                        // panel does not return here.
                        finish();
                    }
                    else
                    {
                        Toast.makeText(UserLoginActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A JSON failure shows the exception text as a toast. A false "st" shows the
                    // server's "msg" instead.
                    progressDialog.dismiss();
                    Toast.makeText(UserLoginActivity.this, e.toString() , Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(UserLoginActivity.this, error.toString() , Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The form keys "UserMob" and "RegCode" differ from the "mob" key used by the
                // resend and register calls.
                params.put("UserMob", _Username);
                params.put("RegCode", Code);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                ,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(UserLoginActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * matches requires the whole string to fit the pattern: prefix "09" or "9", a two-digit
     * operator block from 01–05, 10–19, 20–22, 30–39, 41 or 90–91, then three and four digits,
     * each group optionally preceded by a dash. "09123456789" passes, while "09501234567" fails
     * because "50" is not listed.
     */
    boolean CheckValidMob(String mobileNo){
        if (mobileNo.matches("(09|9)(0[1-5]|1[0-9]|3[0-9]|2[0-2]|9[01]|41)-?[0-9]{3}-?[0-9]{4}"))
        {
            return true;
        }
        return false;
    }

    boolean ValidMelliCode(String code) {
        // Repeated-digit codes pass the checksum below. For "1111111111" the sum is 54, 54 % 11 =
        // 10, and the check digit becomes 1, so this list rejects them explicitly.
        String[] blackList = { "0000000000", "1111111111", "2222222222", "3333333333", "4444444444", "5555555555", "6666666666", "7777777777", "8888888888", "9999999999" };
        // Whitespace-only input counts as empty here, but the length check that follows uses the
        // untrimmed string.
        if(code.trim().isEmpty() == true) {
            Bundle b = new Bundle();
            b.putString("message", "کد ملی وارد نشده است");
            bottomSheetDialogFragment.setArguments(b);
            // Every failing branch shows its reason in the shared bottom sheet and returns false.
            // Only a valid code returns true without showing anything.
            bottomSheetDialogFragment.show( this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            return false;
        }
        else if(code.length() != 10) {
            Bundle b = new Bundle();
            b.putString("message", "کد ملی 10 رقمی است ....");
            bottomSheetDialogFragment.setArguments(b);
            bottomSheetDialogFragment.show( this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            return false;
        }
        else if(Arrays.asList(blackList).contains(code)) {
            Bundle b = new Bundle();
            b.putString("message", "لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است");
            bottomSheetDialogFragment.setArguments(b);
            bottomSheetDialogFragment.show( this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            return false;
        }
        else {
            int i = 0;
            int sum = 0;
            // The first nine digits are weighted 10 down to 2. For "123456789x" the sum is
            // 10+18+24+28+30+30+28+24+18 = 210.
            for(i = 0; i < 9; i++) {
                sum = sum + (Character.getNumericValue(code.charAt(i))) * (10 - i);
            }
            int RemainderOfTotal = 0;
            int LastDeciDigit = 0;
            // 210 % 11 = 1. A remainder below 2 is the check digit itself, and anything else gives
            // 11 minus the remainder, so 1 here and "1234567891" is valid.
            RemainderOfTotal = sum % 11;

            if(RemainderOfTotal < 2) {
                LastDeciDigit = RemainderOfTotal;
            }
            else {
                LastDeciDigit = 11 - RemainderOfTotal;
            }

            // The tenth digit must equal the computed check digit.
            if(Character.getNumericValue(code.charAt(9)) == LastDeciDigit) {
                return true;
            }
            else {
                Bundle b = new Bundle();
                b.putString("message", "لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است");
                bottomSheetDialogFragment.setArguments(b);
                bottomSheetDialogFragment.show( this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                return false;
            }
        }
    }

    //-------------- API Web Sevice Register App-------------//
    void UserRegister(final String username, final String password,final String Name) {
        // A second call while the flag is false is dropped, and the flag is cleared before the
        // request is queued.
        if (reqToRegister == false) {
            return;
        }
        reqToRegister = false;
        progressDialog.show();
        // Registers the account. Success moves the user to the code panel, where the server's SMS
        // code is confirmed through CheckRegCode.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/Register/UserAjaxRegister/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Same unwrapping as SendSmsAgain: strip the backslashes, then the outer
                    // quotes.
                    response = response.replace("\\", ""); response = response.substring(1, response.length() - 1);
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("st") == true) {
                        Toast.makeText(UserLoginActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        // The code panel is looked up here as well as in CheckUser, because either
                        // path may reach it first.
                        linearCode=findViewById(R.id.LinearCheckCodeRegister);
                        linearCode.setVisibility(View.VISIBLE);
                        linearRegister.setVisibility(View.GONE);
                        // Starts the two-minute wait before resending is offered.
                        CountDown();
                    }
                    else {
                        // A server refusal is shown in the bottom sheet with its "msg" text, and
                        // the register panel stays open.
                        Bundle b = new Bundle();
                        b.putString("message", obj.getString("msg"));
                        bottomSheetDialogFragment.setArguments(b);
                        bottomSheetDialogFragment.show(UserLoginActivity.this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    }
                }catch (JSONException e) { e.printStackTrace(); }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("name",Name);
                params.put("password", password);
                params.put("captcha", "CAPTCHA_KEY_PLACEHOLDER");
                params.put("mob", username);
                // MelliCode is sent empty. ValidMelliCode is not called on this path.
                params.put("MelliCode", "");
                // from_app carries the SMS_token stored in preferences, or an empty string if none
                // was saved.
                params.put("from_app", sharedPreferences.getString("SMS_token", ""));
                return params;
            }
        };
        stringRequest.setTag(UserLoginActivity.this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); requestQueue.add(stringRequest);
    }

    ///------------ API Web Service Check Username & Show TextBox Check Code --------------//
    private void CheckUser(final String Username){
        // Checks the login number on the server and, when allowed, opens the code panel for it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/Api/UserLoginToApp/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    response = response.replace("\\", "");
                    // Same unwrapping as CheckRegCode, including embedded objects.
                    response = response.substring(1, response.length() - 1).replace("\"{","{").replace("}\"","}");
                    JSONObject obj = new JSONObject(response);
                    // The number goes into _Username only here, after a positive answer, so a
                    // rejected number never reaches the code step.
                    if (obj.getBoolean("st") == true) {
                        progressDialog.dismiss();
                        linearCode = findViewById(R.id.LinearCheckCodeRegister);
                        linearCode.setVisibility(View.VISIBLE); linearRegister.setVisibility(View.GONE); linearLogin.setVisibility(View.GONE);
                        _Username = Username;
                        CountDown();
                    }
                    else if(obj.getString("Messege").trim().contains("notConfirmed")) {
                        progressDialog.dismiss();
                        linearCode = findViewById(R.id.LinearCheckCodeRegister);
                        linearCode.setVisibility(View.VISIBLE); linearRegister.setVisibility(View.GONE); linearLogin.setVisibility(View.GONE);
                        _Username = Username;
                        CountDown();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(UserLoginActivity.this, obj.getString("Messege"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(UserLoginActivity.this, e.toString() , Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(UserLoginActivity.this, error.toString() , Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", Username);
                // Sends the same SMS_token value as the register request.
                params.put("from_app", sharedPreferences.getString("SMS_token", ""));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                ,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(UserLoginActivity.this);
        requestQueue.add(stringRequest);
    }

    //smsListener for check received sms
    private void smsListener() {
        // Starts the Play services SMS Retriever, which reports a matching SMS through a broadcast
        // with SMS_RETRIEVED_ACTION.
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        client.startSmsRetriever();
    }

    // init broadcast receiver
    private void initBroadCast() {
        // The filter matches only the retriever's action, and onResume registers it together with
        // the receiver built here.
        intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        appSMSBroadcastReceiver = new AppSMSBroadcastReceiver();
        appSMSBroadcastReceiver.setOnSmsReceiveListener(new AppSMSBroadcastReceiver.OnSmsReceiveListener() {
            @Override
            public void onReceive(String message) {
                // Expects the code on the second line of the SMS and keeps only its digits, so
                // "code: 1234" becomes "1234". A single-line message carries no code; the user
                // types it.
                String[] lines = message.split("\n");
                if (lines.length < 2)
                    return;
                final String Code=lines[1].replaceAll("[^0-9]", "");
                // Showing the code in the field lets the user see what was sent. CheckRegCode then
                // submits it together with the current _Username.
                txtCode.setText(Code);
                CheckRegCode(Code);

            }
        });

    }
    // register receiver
    @Override
    protected void onResume() {super.onResume();
        // The receiver listens only while the screen is in the foreground. An SMS that arrives
        // while paused is not handled here.
        registerReceiver(appSMSBroadcastReceiver, intentFilter);
    }
    // unregister receiver
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so each pause and resume pair
        // keeps one registration.
        unregisterReceiver(appSMSBroadcastReceiver);
    }
    //Function of Count Down
    private void CountDown(){
        // Counts down 120 seconds in 1-second ticks. Each call starts its own timer.
        new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The minutes value keeps only what exceeds whole hours, and the seconds value
                // what exceeds whole minutes. 95000 ms gives 1 minute and 95 − 60 = 35 seconds,
                // shown as "01:35".
                txtTimer.setText("" + String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // At zero the timer shows 00:00 and reveals the resend button.
            public void onFinish() {
                txtTimer.setText("00:00");
                btnSendCode.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    // Check Internet Connection
    private  boolean IsConnect() {
        // Checks Wi-Fi first, then mobile data, then whatever network is active. Any connected one
        // returns true, and false means none reported a connection.
        ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifi != null && wifi.isConnected()) { return true; }
        NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobile != null && mobile.isConnected()) { return true; }
        NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * An answer that comes after the screen is gone (closed or recreated) is dropped with its
     * spinner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressDialog is created first in onCreate's try, so it exists here unless the dialog
        // constructor itself failed.
        progressDialog.dismiss();
        if (requestQueue != null)
            requestQueue.cancelAll(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view inflated for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //-------------- Open Dialog Legs -----------//
    public void OpenLegs(View view) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView=inflater.inflate(R.layout.alert_dialog_legs,null);
            // Not cancelable, so back presses and outside touches are ignored, and only btnExit
            // closes the dialog.
            builder.setView(dialogView).setCancelable(false); final AlertDialog alert = builder.create();
            Button btnExit=dialogView.findViewById(R.id.btnExitDialog);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
          // The terms text is in Persian HTML, with justified layout and red headings set by
          // inline styles.
          HtmlTextView lblAlertDialog= dialogView.findViewById(R.id.lblAlertDialog);
            String htmlString="<div style=\"text-align:justify\"><h2><span style=\"color:#e74c3c\"><strong>سیاست حفظ حریم خصوصی :</strong></span></h2><p>دکتریاب طبق قوانین متعهد می&zwnj;شود که اطلاعات شما کاربران عزیز را با استفاده از تمام امکانات و منابع خود محافظت نماید و به هیچ&zwnj; عنوان این اطلاعات را در اختیار موسسات و سازمان&zwnj;های دیگر به منظور تبلیغات یا خدمات دیگر ارائه ندهد.</p><h2>چه نوع اطلاعاتی را جمع&zwnj;آوری می&zwnj;کنیم و چرا؟</h2><p>داده هایی همچون&nbsp; نام ونام خانوادگی، شماره همراه و کد ملی به منظور احراز هویت کاربر جمع آوری و برای ثبت و اخذ نوبت از پزشکان و مراکز درمانی مورد استفاده قرار می گیرد. این اطلاعات نیز به هیچ عنوان به سازمان&zwnj;های ثالث فروخته یا ارایه نخواهد شد.</p><p><br />ضمنا برای شناسایی هرزنامه&zwnj;ها در نظرات و همچنین تراکنش های اینترنتی، نشانی IP (نشانی پروتکل اینترنت) را جمع&zwnj;آوری می&zwnj;کنيم تا تراکنش&zwnj;های ممنوع و احتمالی را پيگيری کنيم.</p><p><br />برای پرداخت تسویه حساب های کیف پول کاربر نیاز به دریافت شماره شبا است که این داده تنها در زمان تسویه حساب مورد استفاده قرار می گیرد.</p><hr /><h2><span style=\"color:#e74c3c\"><strong>شرایط و قوانین دکتریاب</strong></span></h2><h2>چرا عضویت و ورود به اپلیکیشن و وب سایت دکتریاب الزامی است؟</h2><p>ضروری است نوبت دهی و مشاوره اینترنتی صرفاً با مشخصات و اطلاعات بیمار انجام شود و اطلاعات خواسته شده در بخش ثبت نام نظیر نام و نام خانوادگی، کدملی، شماره همراه الزامی است و صرفا برای امنیت اطلاعات بیماران و امکان اطلاع رسانی در آینده است.</p><p>درضمن ضروری است که کاربر در هنگام ثبت نام از اطلاعات صحیح برای نام و نام خانوادگی، کدملی و شماره همراه استفاده کنند که در غیر این صورت دکتریاب می تواند هر تصمیمی برای این موضوع داشته باشد و هم چنین کاربر قادر به تسویه حساب از کیف پول خود نخواهد بود.</p><h2>آیا امکان لغو نوبت اینترنتی وجود دارد؟</h2><p>شما می توانید تا 24 ساعت قبل از مراجعه به مطب، پذیرش خود را لغو نمایید که در صورت پرداخت هزینه برای رزرو نوبت طبق قوانینی که پزشک قبل از ثبت و پرداخت مشخص کرده است، هزینه محاسبه و به شما پرداخت خواهد شد.</p><h2>روش بازگشت هزینه نوبت لغو شده به چه صورت است؟</h2><p>اگر برای رزرو نوبت در دکتریاب هزینه ای را پرداخت کرده اید و نوبت توسط شما و یا مرکز درمانی لغو شود، طبق قانون کنسلی مابقی هزینه محاسبه و توسط مرکز درمانی به شما بازگشته داده خواهد شد و یا به کیف پول شما در دکتریاب اضافه خواهد شد که شما می توانید برای رزرو نوبت های آتی از آن استفاده بفرمایید.</p><h2>در صورت لغو نوبت از طرف پزشک من چگونه مطلع شوم؟</h2><p>در صورت لغو نوبت از سوی مرکز درمانی و یا پزشک، به شماره همراه ثبت شده در هنگام اخذ نوبت، پیام لغو نوبت ارسال می شود.</p><h2>&nbsp;</h2><h2><span style=\"color:#e74c3c\">تذکرات عمومی و مهم :</span></h2><p>- توجه داشته باشید نوبت هایی که در سیستم نوبت دهی ثبت می شود به منزله زمان پذیرش بیمار است و ممکن است زمان پذیرش با زمان ویزیت متفاوت باشد.</p><p>- ضروری است که بیمار محترم رأس ساعت تعیین شده در مطب حضور داشته باشد و در صورت عدم مراجعه، تصمیم گیری در مورد پذیرش ثبت شده و یا در صورت پرداخت هزینه جهت رزرو نوبت، کاملا به مطب و یا مرکز درمانی مربوط است و دکتریاب در این زمینه مسئولیتی ندارد.</p><p>- روز و ساعات مشخص شده برای پزشکان در قسمت نوبت دهی آنلاین، توسط پزشک و مرکز درمانی مشخص می شود و دکتریاب دخالتی در تعیین روز و ساعات نوبت دهی ندارد.</p><p>- دکتریاب در مراحل ثبت نام یا نوبت دهی از بیمار هزینه ای را دریافت نمی کند و تمامی فرآیند نوبت دهی به صورت رایگان انجام می شود. با توجه به درخواست برخی از پزشکان، ممکن است از شما درخواست پرداخت هزینه ویزیت به صورت کامل و یا بخشی از آن شود.</p><p>- نحوه و مقدار بازگشت هزینه نوبت لغو شده در اختیار پزشک و یا مرکز درمانی است و دکتریاب مسئولیتی در این میان ندارد.</p><p>- دکتریاب هیچگونه مسئولیتی در برابر عدم انجام تعهدات خود در هنگام موارد اضطراری مانند بلایای طبیعی، جنگ، شورش، آشوب اجتماعی، انفجار، اعتصاب، محدودیتهای دولتی و تحریم را ندارد. با این حال در صورت بروز چنین مواردی تلاش خود را برای کاهش اثرات این موارد می نماید.</p><p>- پزشکانی که با نماد * آبی مشخص شده اند، به عنوان پزشک احراز هویت شده اند اما سایر پزشکان و مراکز که دارای این نماد نمی باشند، اطلاعات آنها بازنشر شده از سازمان نظام پزشکی و یا جمع آوری شده از سطح اینترنت است لذا کاربر قبل از مراجعه بهتر است تحقیقات بیشتری را جهت کسب اطمینان انجام دهد، هرچند دکتریاب قبل از درج اطلاعات یک پزشک، از طریق سایت نظام پزشکی به آدرس irimc.org اطلاعات را بررسی میکند، اما ممکن است اطلاعات قدیمی و یا واگذار شده باشند.</p><p><strong>با اميد به اينکه با به کارگیری قوانين و دستورالعمل ها بتوانيم رضايت شما را جلب کنيم.</strong></p></div>";
            // Renders the terms text as HTML in the dialog. The image getter resolves image
            // sources through dialogView.
            lblAlertDialog.setHtml(htmlString,new HtmlAssetsImageGetter(dialogView));
            // Any failure while building the dialog is shown as a toast with the exception message
            // instead.
            alert.show();
        }catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
