/*
 * Shows a list of doctors fetched from a remote JSON endpoint and opens a detail screen for the
 * tapped row. onCreate sets up a spinner and a Volley queue, then jsonParse sends one GET request.
 * Its success callback turns the "spc" array into SpcListViewItems, attaches an SpcListAdepter and
 * a click listener. Success, a parse failure and a network error all dismiss the spinner.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.SpcListAdepter;
import ralvorix.samangan.ir.doctoryabappvolley.Model.SpcListViewItems;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    RequestQueue Rqueue;
    ArrayList<SpcListViewItems> mySpcList;
    ListView MyListView;
    SpcListAdepter myAdapter;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before jsonParse runs, because every callback of the request dismisses it.
        progressDialog = new ProgressDialog(this);
        Rqueue = Volley.newRequestQueue(this);


        MyListView = findViewById(R.id.MeListView);

        // Cancelable, so the back key closes the spinner while the request keeps running.
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("لطفا کمی تحمل فرمایید");
        progressDialog.show();

        jsonParse();
    }

    private void jsonParse() {
        // A fresh list on each call; the adapter is built only after the whole array has been
        // read.
        mySpcList = new ArrayList<>();
        String url = "https://medlist.example/api/spc";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response must be an object with an "spc" array. A missing key or field
                    // throws JSONException, and the catch below only dismisses the spinner, so no
                    // adapter is set and nothing is shown, not even entries read before the
                    // failure.
                    JSONArray jsonArray = response.getJSONArray("spc");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject spc = jsonArray.getJSONObject(i);
                        // Each text field swaps the Arabic form of the letter yeh for the Persian
                        // form; the id is kept as it is.
                        String drName = spc.getString("name_family").replace("ي","ی");
                        String subDr = spc.getString("subDr").replace("ي","ی");
                        String city = spc.getString("city").replace("ي","ی");
                        String phoneNumber = spc.getString("phone").replace("ي","ی");
                        String id = spc.getString("id");
                        String street = spc.getString("street").replace("ي","ی");
                        mySpcList.add(new SpcListViewItems("دکتر " +drName, subDr, city, phoneNumber,id,street));

                    }
                    SpcListAdepter adepter = new SpcListAdepter(MainActivity.this, mySpcList);
                    MyListView.setAdapter(adepter);
                    MyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The id comes from the row's txtID TextView, not from mySpcList, so
                            // the row layout must hold that view with the id as its text.
                            TextView txt = view.findViewById(R.id.txtID);

                            Intent intent = new Intent(MainActivity.this,ShowSingleDrInfo.class);
                            intent.putExtra("id",txt.getText().toString());
                            startActivity(intent);
                        }
                    });
                    
                    progressDialog.dismiss();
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

        // Each attempt waits up to 15000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Rqueue.add(jsonObjectRequest);
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
