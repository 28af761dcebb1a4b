/*
 * Fetches one doctor's record by id, shows it, and keeps a bookmark button in step with the local
 * database. onCreate checks the id, wires the buttons, then shows the progress dialog and starts
 * jsonParse. The response fills the DR_ fields that the booking, comments and bookmark actions
 * read later. Until it arrives, the booking button stays hidden and adding a bookmark is refused,
 * while removing one needs only the id. onResume and each toggle read the database again through
 * IsBooked, so the button label follows changes made on other screens.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ralvorix.samangan.ir.doctoryabappvolley.Helpers.DataBaseHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A doctor's profile, opened with the doctor's id text in the "id" extra. It loads the doctor from
 * the server and from there adds or removes the local bookmark and opens the comments, the booking
 * (only for doctors that take appointments) and the bookmarks list.
 */
public class ShowSingleDrInfo extends AppCompatActivity {

    /**
     * This queue is separate from the shared one behind imageLoader and carries only the doctor
     * request.
     */
    RequestQueue Rqueue;
    /**
     * Because the dialog is cancelable, back dismisses it, but the request keeps running and its
     * response still fills the views.
     */
    ProgressDialog progressDialog;
    DataBaseHelper myDB;
    //user_id
    SharedPreferences sharedPreferences;
    /**
     * This initializer runs when the activity object is built, before onCreate. It relies on the
     * Application's onCreate having already set Calligraphy's instance.
     */
    ImageLoader imageLoader = Calligraphy.getInstance().getImageLoader();

    TextView txtName, txtTakhasos, txtCity, txtStreet, txtPhone;
    RatingBar ratingBar;
    CircularNetworkImageView imgDr;
    ImageView imgBack;
    Button btnBookmark, btnComments, btnNobat, btnBookmarkedList;

    // The doctor as loaded; the name and specialty stay null until the server has answered.
    String DR_ID, DR_NAME, DR_TAKHASOS, DR_CITY, DR_USERNAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_single_dr_info);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("لطفا کمی تحمل فرمایید");

        Rqueue = Volley.newRequestQueue(this);
        myDB = new DataBaseHelper(ShowSingleDrInfo.this);
        // ToggleBookmark reads user_id from this file and falls back to "0" when it is absent.
        sharedPreferences = getSharedPreferences("DoctorYabPref", Context.MODE_PRIVATE);

        txtName = findViewById(R.id.txtShowDrName);
        txtTakhasos = findViewById(R.id.txtShowDrTakhasos);
        txtCity = findViewById(R.id.txtShowDrCity);
        txtStreet = findViewById(R.id.txtShowDrStreet);
        txtPhone = findViewById(R.id.txtShowDrPhone);
        ratingBar = findViewById(R.id.ratingShowDr);
        imgDr = findViewById(R.id.imgShowDrPic);
        btnBookmark = findViewById(R.id.btnShowDrBookmark);
        btnComments = findViewById(R.id.btnShowDrComments);
        btnNobat = findViewById(R.id.btnShowDrNobat);
        btnBookmarkedList = findViewById(R.id.btnShowDrBookmarkedList);

        imgBack = findViewById(R.id.imgShowDrBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // booking is shown only once the server says the doctor takes appointments
        btnNobat.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            DR_ID = bundle.getString("id");
        }
        // A missing extra, an empty one or one of only spaces, such as "  ", ends the screen
        // before any request or database call. The return stops the rest of onCreate from running
        // after finish().
        if (DR_ID == null || DR_ID.trim().isEmpty()) {
            Toast.makeText(this, "پزشک مورد نظر مشخص نشده است", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The id is trimmed once, so the URL, the database calls and the extras passed on all use
        // the same text; " 42 " becomes "42".
        DR_ID = DR_ID.trim();

        // The label is set before the server answers, because the bookmark state needs only the
        // id.
        SetBookmarkText();
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleBookmark();
            }
        });

        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShowSingleDrInfo.this, DrCommentsActivity.class);
                intent.putExtra("dr_id", DR_ID);
                // Before the response, DR_NAME is null, so an empty name is sent instead of the
                // prefix followed by "null".
                intent.putExtra("dr_name", DR_NAME != null ? "دکتر " + DR_NAME : "");
                startActivity(intent);
            }
        });

        btnNobat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NobatActivity reads exactly these four extras
                Intent intent = new Intent(ShowSingleDrInfo.this, NobatActivity.class);
                intent.putExtra("id", DR_ID);
                intent.putExtra("username", DR_USERNAME);
                // No null check is needed here, because the button becomes visible only after a
                // parse that has already set these fields.
                intent.putExtra("dr_name", "دکتر " + DR_NAME);
                intent.putExtra("dr_takhasos", DR_TAKHASOS);
                startActivity(intent);
            }
        });

        btnBookmarkedList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShowSingleDrInfo.this, BookMarkedActivity.class);
                startActivity(intent);
            }
        });

        // Each branch of the response and error listeners dismisses this dialog.
        progressDialog.show();
        jsonParse();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bookmarks list may have removed this doctor meanwhile.
        if (DR_ID != null) {
            SetBookmarkText();
        }
    }

    // loads the doctor's row and fills the screen
    private void jsonParse() {
        // The answer is an object whose "spc" array holds the doctor's row, and only its first
        // element is read.
        String url = "https://medsearch.example/api/DrInfo/?id=" + DR_ID;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("spc");
                    // An empty array leaves every DR_ field null, so booking stays hidden and
                    // adding a bookmark keeps being refused.
                    if (jsonArray.length() == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(ShowSingleDrInfo.this, "اطلاعات این پزشک یافت نشد", Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject spc = jsonArray.getJSONObject(0);
                    // Arabic yeh swapped for the Persian one, as in the lists.
                    DR_NAME = spc.getString("name_family").replace("ي", "ی");
                    DR_TAKHASOS = spc.getString("subDr").replace("ي", "ی");
                    DR_CITY = spc.getString("city").replace("ي", "ی");
                    DR_USERNAME = spc.getString("username");
                    String street = spc.getString("street").replace("ي", "ی");
                    String phone = spc.getString("phone");
                    // A slash used as the decimal mark is turned into a dot for parseFloat, so
                    // "4/5" becomes "4.5" and shows 4.5 stars.
                    String rating = spc.getString("rating").replace("/", ".");

                    txtName.setText("دکتر " + DR_NAME);
                    txtTakhasos.setText(DR_TAKHASOS);
                    txtCity.setText(DR_CITY);
                    txtStreet.setText(street);
                    txtPhone.setText(phone);
                    try {
                        ratingBar.setRating(Float.parseFloat(rating));
                    } catch (Exception r) {
                        // A rating that is still not a number, such as an empty string, shows zero
                        // stars instead of aborting the fill.
                        ratingBar.setRating(0);
                    }

                    // When HasPic is false no image request is made. Otherwise the photo URL is
                    // built from the id.
                    if (spc.getBoolean("HasPic")) {
                        imgDr.setImageUrl("https://clinic-directory.example/img/drsimg/" + DR_ID + ".jpg", imageLoader);
                    }

                    // HasNobat is read only here, so a JSONException at any earlier key leaves the
                    // booking button hidden.
                    btnNobat.setVisibility(spc.getBoolean("HasNobat") ? View.VISIBLE : View.GONE);
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(ShowSingleDrInfo.this, "خطا در دریافت اطلاعات پزشک", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(ShowSingleDrInfo.this, "خطا در ارتباط با سرور، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            }
        });

        // Each try gets a 15-second timeout in place of Volley's default, with the default retry
        // count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Rqueue.add(jsonObjectRequest);
    }

    // true when the local bookmarks hold this doctor; a non-numeric id counts as not bookmarked
    private boolean IsBooked() {
        // Any exception from the database read is caught here, not only one caused by a bad id, so
        // a failed read also shows the add label.
        try {
            return myDB.IsBookMarked(DR_ID);
        } catch (Exception ex) {
            return false;
        }
    }

    private void SetBookmarkText() {
        if (IsBooked()) {
            btnBookmark.setText("حذف از علاقه مندی ها");
        } else {
            btnBookmark.setText("افزودن به علاقه مندی ها");
        }
    }

    // removes the bookmark when there is one, else adds it with the loaded doctor's details
    private void ToggleBookmark() {
        if (IsBooked()) {
            // Removal uses only the id, so it works even before the server has answered.
            if (myDB.RemoveBooked(DR_ID)) {
                Toast.makeText(this, "دکتر " + (DR_NAME != null ? DR_NAME : "") + " از لیست علاقه مندی حذف شد", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "متاسفانه از لیست علاقه مندی حذف نشد", Toast.LENGTH_SHORT).show();
            }
        } else {
            // the row needs the name, specialty and city, so it waits for the server's answer
            if (DR_NAME == null) {
                Toast.makeText(this, "اطلاعات پزشک هنوز دریافت نشده است", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean added;
            try {
                // The id must parse as an int. Text such as "12a" throws NumberFormatException and
                // is reported as a failed add.
                added = myDB.AddToBookmarked(Integer.parseInt(DR_ID), DR_NAME,
                        sharedPreferences.getString("user_id", "0"), DR_TAKHASOS, DR_CITY);
            } catch (NumberFormatException ex) {
                added = false;
            }
            if (added) {
                Toast.makeText(this, "دکتر " + DR_NAME + " به لیست علاقه مندی اضافه شد", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "متاسفانه به لیست علاقه مندی اضافه نشد", Toast.LENGTH_SHORT).show();
            }
        }
        // The label is read from the database again instead of being flipped, so it matches the
        // stored state even after a failed add or remove.
        SetBookmarkText();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This is the same ViewPump wrap as the app's other screens.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
