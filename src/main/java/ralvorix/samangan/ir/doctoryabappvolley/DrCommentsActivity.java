/*
 * Lists the comments users left about one doctor and lets a signed-in user post a rated comment.
 * onCreate reads dr_id and dr_name from the intent extras and shows a blocking spinner. When the
 * id is not empty, it creates the Volley queue and calls GetComments, whose reply fills a
 * RecyclerView or reveals an empty-state layout. The three face icons set UserStar and the rating
 * bar. The send button checks the stored user_id, the text and a local record of earlier comments
 * before SendAjaxDrComment posts the text, user id, doctor id and rating. Both requests share the
 * one progressDialog, and their response and error listeners dismiss it.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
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
import ralvorix.samangan.ir.doctoryabappvolley.Adapters.DrCommentsAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Helpers.DataBaseHelper;
import ralvorix.samangan.ir.doctoryabappvolley.Model.DrCommentsModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrCommentsActivity extends AppCompatActivity {
    ImageView imgClose, imgVerySatisfy, imgSatisfy, imgDisSatisfy, btnSendComment;
    /**
     * DR_ID is the doctor id exactly as received in the extras; it is sent as a string and parsed
     * to an int only for the local comment checks.
     */
    String DR_ID;
    AppCompatRatingBar ratingBar;
    /**
     * Stays 0 until one of the three faces is tapped; the server refuses a comment rated 0.
     */
    Integer UserStar = 0;
    TextView txtDrName, lblErrCm;
    EditText txtSendComment;
    DataBaseHelper db;
    SQLiteDatabase database;
    LinearLayout linearEmpty;
    RecyclerView listViewDrComment;
    ArrayList<DrCommentsModel> drCommentsModels;
    DrCommentsAdapter drCommentAdapter;
    SharedPreferences sharedPreferences;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_comments);
        // One non-cancelable spinner serves both network calls: it is shown here for GetComments
        // and again at the start of SendAjaxDrComment.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("کمی تحمل فرماییـد ...");
        progressDialog.setCancelable(false);
        // The spinner blocks the screen until GetComments answers. When DR_ID is empty no request
        // is made and it is dismissed at once.
        progressDialog.show();
        db = new DataBaseHelper(DrCommentsActivity.this);
        database = db.getWritableDatabase();
        lblErrCm = findViewById(R.id.lblerrCm);
        txtDrName = findViewById(R.id.lblDrNameShowCm);
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this screen needs dr_id and
        // dr_name set. An empty dr_id skips the network entirely and leaves the list blank.
        DR_ID = bundle.getString("dr_id");
        txtDrName.setText("نظر کاربران در مورد " + bundle.getString("dr_name"));
        if (!DR_ID.isEmpty()) {
            // The request queue is created only when there is an id to query, and
            // SendAjaxDrComment reuses it.
            requestQueue = Volley.newRequestQueue(DrCommentsActivity.this); //Volley Initialize
            GetComments();
        } else
            progressDialog.dismiss();
        imgClose = findViewById(R.id.imgCmClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrCommentsActivity.this.finish();
            }
        });
        ratingBar = findViewById(R.id.drCommentRatingBar);
        imgDisSatisfy = findViewById(R.id.imgDissatisfy);
        imgSatisfy = findViewById(R.id.imgSatisfy);
        imgVerySatisfy = findViewById(R.id.imgVerySatisfy);
        imgDisSatisfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The faces map to ratings 1, 3 and 5. Each tap highlights its own icon, clears
                // the other two and mirrors the value on the rating bar, so only one face is
                // highlighted at a time.
                UserStar = 1;
                imgDisSatisfy.setBackgroundColor(Color.parseColor("#3d0174"));
                ratingBar.setRating(1);
                imgSatisfy.setBackgroundColor(Color.TRANSPARENT);
                imgVerySatisfy.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        imgSatisfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserStar = 3;
                imgSatisfy.setBackgroundColor(Color.parseColor("#3d0174"));
                ratingBar.setRating(3);
                imgDisSatisfy.setBackgroundColor(Color.TRANSPARENT);
                imgVerySatisfy.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        imgVerySatisfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserStar = 5;
                imgVerySatisfy.setBackgroundColor(Color.parseColor("#3d0174"));
                ratingBar.setRating(5);
                imgDisSatisfy.setBackgroundColor(Color.TRANSPARENT);
                imgSatisfy.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        txtSendComment = findViewById(R.id.txtSendComment);
        btnSendComment = findViewById(R.id.btnSendComment);
        btnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferences = getSharedPreferences("DoctorYabPref",
                        Context.MODE_PRIVATE);
                // The user counts as signed in only when the stored user_id is longer than nine
                // characters. The default "0", or any shorter value, shows a toast asking the user
                // to log in first.
                if (sharedPreferences.getString("user_id", "0") == "0" || sharedPreferences.getString("user_id", "0").length() <= 9) {
                    Toast.makeText(DrCommentsActivity.this, "شما ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
                } else {
                    // An empty comment field does nothing and shows no message.
                    if (!txtSendComment.getText().toString().isEmpty()) {
                        // The local database is asked whether this user already commented on this
                        // doctor. If so, a bottom sheet says the comment cannot be sent again;
                        // otherwise the comment is posted.
                        Boolean IsDrCommented = db.IsDrCommented(Integer.parseInt(DR_ID), sharedPreferences.getString("user_id", "0"));
                        if (!IsDrCommented)
                            SendAjaxDrComment(txtSendComment.getText().toString(), sharedPreferences.getString("user_id", ""));
                        else {
                            BottomSheetDialogFragment bottomSheetDialog = new BottonSheetAlertDialog();
                            Bundle args = new Bundle();
                            args.putString("message", "شما نظر خود را اعلام کرده اید و امکان ارسال مجدد وجود ندارد");
                            bottomSheetDialog.setArguments(args);
                            bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
                        }
                    }
                }
            }
        });
    }

    private void SendAjaxDrComment(final String text, final String UserMob) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-portal.example/api/UserSendComment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply arrives as a JSON object wrapped in a quoted string. Removing
                        // every backslash and then the first and last characters turns a body like
                        // "{\"st\":true}" into {"st":true} for JSONObject.
                        String unescaped = response.replace("\\", "");
                        String json = unescaped.substring(1, unescaped.length() - 1);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // When st is true, the success sheet shows the server's Messege text
                            // plus a note that comments appear after approval. The field and
                            // UserStar are then reset, and AddLastDrComment records this doctor
                            // and user locally. When st is false, the server's message is shown as
                            // a toast.
                            if (jsonObject.getBoolean("st")) {
                                try {
                                    BottomSheetDialogFragment bottomSheetDialog = new BottomSheetSuccess();
                                    Bundle args = new Bundle();
                                    args.putString("message", jsonObject.getString("Messege") + "\n" + "پیام ها پس از تایید نمایش داده می شوند");
                                    bottomSheetDialog.setArguments(args);
                                    bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
                                    txtSendComment.setText("");
                                    UserStar = 0;
                                    db.AddLastDrComment(Integer.parseInt(DR_ID), sharedPreferences.getString("user_id", "0"));
                                    progressDialog.dismiss();
                                } catch (Exception ex) {
                                    progressDialog.dismiss();
                                    Toast.makeText(DrCommentsActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(DrCommentsActivity.this, jsonObject.getString("Messege"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, only the spinner is dismissed; no message appears
                // and the text stays in the field.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The fields go in the POST form body; rate is the last face tapped, or 0 if none
                // was tapped.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("text", text);
                MyData.put("UserMob", UserMob);
                MyData.put("dr_id", DR_ID);
                MyData.put("rate", UserStar.toString());
                return MyData;
            }
        };
        // 15 second timeout and no retry, so a slow server does not receive the same comment twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    void GetComments() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-portal.example/api/drComments",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // This endpoint returns a plain JSON array with one object per
                            // comment, so no unescaping is done here.
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) { //Comments found
                                drCommentsModels = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // In both the comment body and the doctor's reply, the
                                    // server's **br** markers are turned into HTML line-break
                                    // tags. The first model argument is always an empty string.
                                    DrCommentsModel drCommentModel = new DrCommentsModel("", jsonObject.getString("name"), jsonObject.getString("rateStar"),
                                            jsonObject.getString("c_content").replace("**br**", "<br />"), jsonObject.getString("date_shams"), jsonObject.getString("ans_dr").replace("**br**", "<br />"));
                                    drCommentsModels.add(drCommentModel); //Adding to arrayList
                                }
                                // The RecyclerView and its layout manager are set up only once
                                // comments arrive; with an empty array, the empty-state layout is
                                // made visible instead.
                                listViewDrComment = findViewById(R.id.listDrComments);
                                drCommentAdapter = new DrCommentsAdapter(drCommentsModels, DrCommentsActivity.this);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(DrCommentsActivity.this);
                                listViewDrComment.setLayoutManager(layoutManager);
                                listViewDrComment.setAdapter(drCommentAdapter);
                            } else {
                                linearEmpty = findViewById(R.id.linearEmtyDrComment);
                                linearEmpty.setVisibility(View.VISIBLE);
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            // A reply that is not a JSON array only dismisses the spinner, so
                            // neither the list nor the empty state is shown.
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
                // The doctor id is the only form field sent.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("id", DR_ID);
                return MyData;
            }
        };

        // Unlike SendAjaxDrComment, this request keeps Volley's default retry policy.
        requestQueue.add(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so view inflation here goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
