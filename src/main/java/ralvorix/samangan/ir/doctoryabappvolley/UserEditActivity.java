/*
 * Lets a signed-in user change their name and national code and sends the change to the server.
 * onCreate checks the stored login, fills the fields from the shared preferences and wires the
 * buttons. The edit button runs ValidMelliCode and a name-length check before calling EditUser.
 * EditUser checks connectivity, posts name, code, mobile and token through the Volley queue, and
 * on success writes the new values back to the same preferences the panel screen reads. Every
 * result message is shown in a bottom sheet whose text travels in the shared bundle under
 * "message", and onDestroy cancels any request still tagged with this activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.AuthFailureError;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends AppCompatActivity {

    EditText txtName, txtNationalCode;
    Button btnEdit, btnCancel;
    AppCompatCheckBox atbCheckBox;
    /**
     * One Bundle is reused for every bottom sheet, and each show first overwrites its "message"
     * key, so a sheet always carries the most recent text.
     */
    Bundle bundle;
    BottomSheetDialogFragment bottomSheet;
    TextView lblMyPhoneNumber;
    ImageView imgBack;

    //Volley
    RequestQueue requestQueue;
    /**
     * Holds the last parsed response body, which onErrorResponse appends to its message; EditUser
     * clears it before each request.
     */
    String res;
    ProgressDialog progressDialog;

    //user_id
    String TOKEN,USER_MOB;
    /**
     * Holds the login and profile data under DoctorYabPref, and a successful edit writes to it.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        requestQueue = Volley.newRequestQueue(this);

        //user_id
        sharedPreferences = getSharedPreferences("DoctorYabPref", Context.MODE_PRIVATE);
        TOKEN = sharedPreferences.getString("utoken","");
        // A stored user_id of nine characters or fewer counts as not logged in and opens the login
        // screen. finish() does not end onCreate, so the setup below still runs before the
        // activity closes.
        if (sharedPreferences.getString("user_id","0") == "0" || sharedPreferences.getString("user_id","0").length() <= 9 ){
            startActivity(new Intent(UserEditActivity.this,UserLoginActivity.class));
            finish();
        } else {
            // The stored user id is sent later as the "mob" parameter of the edit request.
            USER_MOB= sharedPreferences.getString("user_id","0");
        }

        //show user phone number
        lblMyPhoneNumber= findViewById(R.id.lblMyPhoneNumber);
        // Shows the raw stored id, or "0" when none is stored.
        lblMyPhoneNumber.setText(sharedPreferences.getString("user_id","0"));

        //process dialog
        progressDialog = new ProgressDialog(UserEditActivity.this);
        // The spinner cannot be dismissed by the user, so only the response, the error, the
        // offline path or onDestroy closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("لطفا کمی صبر کنید ...");

        //img back
        imgBack=findViewById(R.id.imgEditUserBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fresh panel and finishes this screen, so the panel's onCreate reads the
                // name from the preferences again.
                Intent intent0= new Intent(UserEditActivity.this,UserPanelActivity.class);
                startActivity(intent0);
                finish();
            }
        });

        //bottomSheet init
        bottomSheet = new BottonSheetAlertDialog();
        bundle = new Bundle();

        //find views
        txtName= findViewById(R.id.txtEditName);
        txtNationalCode= findViewById(R.id.txtEditNationalCode);
        // Pre-filled from what the last successful edit stored, or empty when nothing is stored.
        txtName.setText(sharedPreferences.getString("User_NameFamily",""));
        txtNationalCode.setText(sharedPreferences.getString("User_MelliCode",""));

        //find ATB Checkbox
        atbCheckBox= findViewById(R.id.atbCheckBox);
        atbCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (atbCheckBox.isChecked()){
                    // setFocusable(false) also turns off focus in touch mode, so the field cannot
                    // be typed in while "atb" is shown.
                    txtNationalCode.setFocusable(false);
                    txtNationalCode.setText("atb");
                } else {
                    // Both flags are restored because the earlier setFocusable(false) cleared
                    // touch-mode focus as well.
                    txtNationalCode.setFocusableInTouchMode(true);
                    txtNationalCode.setFocusable(true);
                    txtNationalCode.setText("");
                }
            }
        });

        //edit button
        btnEdit= findViewById(R.id.btnEditUser);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ValidMelliCode shows its own alert on every failure, so nothing is shown here
                // when it returns false; it also accepts the exact "atb" marker itself.
                if (ValidMelliCode(txtNationalCode.getText().toString()) || txtNationalCode.getText().toString() == "atb"){
                    // Names shorter than four characters, including an empty one, are rejected
                    // with an alert, and no request is sent.
                    if (txtName.getText().toString().isEmpty() || txtName.getText().toString().length() < 4){
                        bottomSheet = new BottonSheetAlertDialog();
                        bundle.putString("message","نام و فامیلی وارد نشده است");
                        bottomSheet.setArguments(bundle);
                        bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());
                    } else {
                        //any thing is ok
                        EditUser();
                    }
                }
            }
        });

        //cancel button
        btnCancel= findViewById(R.id.btnCancelEditUser);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(UserEditActivity.this,UserPanelActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private void EditUser() {
        //show progress dialog
        progressDialog.show();
        // When offline, the spinner is closed and this screen is replaced by the no-internet
        // screen, so nothing is sent.
        if(!IsConnect()){
            progressDialog.dismiss();
            startActivity(new Intent(UserEditActivity.this, NoInternetActivity.class));
            finish();
            return;
        }

        // Cleared so that an error message never carries a body from an earlier attempt.
        res="";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://medsite.example/Users/UserAjaxEdit/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //remove \
                        response= response.replace("\\","");
                        response= response.substring(1,response.length()- 1);
                        try {
                            JSONObject jsonObject= new JSONObject(response);
                            res= response;

                            // The "st" flag decides success, and the server's "msg" text is shown
                            // either way. A missing key throws JSONException, which the catch
                            // below turns into an alert.
                            if (jsonObject.getBoolean("st")){
                                //success

                                //store the edited values locally
                                SharedPreferences.Editor editor =sharedPreferences.edit();
                                editor.putString("User_NameFamily",txtName.getText().toString());
                                editor.putString("User_MelliCode",txtNationalCode.getText().toString());
                                editor.apply();

                                progressDialog.dismiss();
                                bottomSheet= new BottomSheetSuccess();
                                bundle.putString("message",jsonObject.getString("msg"));
                                bottomSheet.setArguments(bundle);
                                bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());

                            }else {
                                //failed
                                progressDialog.dismiss();
                                bottomSheet= new BottonSheetAlertDialog();
                                bundle.putString("message",jsonObject.getString("msg"));
                                bottomSheet.setArguments(bundle);
                                bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();

                            bottomSheet= new BottonSheetAlertDialog();
                            // The exception text itself becomes the alert message.
                            bundle.putString("message",e.toString());
                            bottomSheet.setArguments(bundle);
                            bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        bottomSheet= new BottonSheetAlertDialog();
                        // Because res was cleared before this request, usually only the Volley
                        // error text appears.
                        bundle.putString("message",error.toString()+"\n"+res);
                        bottomSheet.setArguments(bundle);
                        bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("name", txtName.getText().toString());
                params.put("melli", txtNationalCode.getText().toString());
                params.put("mob", USER_MOB);
                params.put("token",TOKEN);

                return params;
            }
        };

        //define time =15s
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding the string request to the queue
        stringRequest.setTag(UserEditActivity.this);
        requestQueue.add(stringRequest);

    }

    /**
     * Returns true for "atb" or for a 10-character code that passes the checksum, and every false
     * result shows its own alert first. The checks run in this order: empty after trimming, length
     * other than 10 on the untrimmed text, repeated-digit list, then the checksum.
     */
    boolean ValidMelliCode(String melli){
        // This is tested first, so the exact "atb" marker skips all the digit checks. That is
        // the value the checkbox writes when the user opts out of a national code.
        if (melli.equals("atb")){
            return true;
        } else {
            // Every code made of one repeated digit passes the checksum, so the list rejects them
            // separately. For example, 1111111111 sums to 54, 54 % 11 = 10 and 11 - 10 = 1, which
            // matches the last digit.
            String[] blackList={"0000000000", "1111111111", "2222222222", "3333333333", "4444444444", "5555555555", "6666666666", "7777777777", "8888888888", "9999999999"};
            // Whitespace-only input counts as empty, but the length check below uses the untrimmed
            // text.
            if (melli.trim().isEmpty()){
                bottomSheet= new BottonSheetAlertDialog();
                bundle.putString("message","کد ملی وارد نشده است");
                bottomSheet.setArguments(bundle);
                bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());

                return false;
            } else {
                if ( melli.length() != 10){
                    bottomSheet= new BottonSheetAlertDialog();
                    bundle.putString("message","کد ملی 10 رقمی است ....");
                    bottomSheet.setArguments(bundle);
                    bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());

                    return false;
                } else {
                    if (Arrays.asList(blackList).contains(melli)){
                        bottomSheet= new BottonSheetAlertDialog();
                        bundle.putString("message","لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است");
                        bottomSheet.setArguments(bundle);
                        bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());

                        return false;
                    } else {
                        int sum=0;
                        // The first nine digits are weighted from 10 down to 2.
                        for (int i=0; i<9; i++){
                            sum += Character.getNumericValue(melli.charAt(i)) * (10-i);
                        }
                        // A remainder below 2 is itself the check digit; otherwise the check digit
                        // is 11 minus the remainder. For 1234567891 the sum is 210 and 210 % 11 =
                        // 1, so the check digit is 1. For 123456780x the sum is 192 and 192 % 11 =
                        // 5, so the check digit is 11 - 5 = 6.
                        int lastNumber= sum % 11;
                        if (lastNumber>= 2) {
                            lastNumber = 11-lastNumber;
                        }
                        if (Character.getNumericValue(melli.charAt(9)) == lastNumber){
                            //It's valid melli
                            return true;
                        } else {
                            //ERROR
                            bottomSheet= new BottonSheetAlertDialog();
                            bundle.putString("message","لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است");
                            bottomSheet.setArguments(bundle);
                            bottomSheet.show(getSupportFragmentManager(),bottomSheet.getTag());

                            return false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks Wi-Fi, then mobile, then whatever network is active, and returns true as soon as one
     * reports connected. getNetworkInfo returns null when the device has no network of that type,
     * which is why each result is null-checked.
     */
    public boolean IsConnect() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi!=null && mWifi.isConnected()){
            return true;
        }
        NetworkInfo myMobile =connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (myMobile!=null && myMobile.isConnected()){
            return true;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * An answer that comes after the screen is gone (closed or recreated) is dropped with its
     * spinner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the spinner window is not left attached to the destroyed activity.
        progressDialog.dismiss();
        if (requestQueue != null)
            requestQueue.cancelAll(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
