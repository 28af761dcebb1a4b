/*
 * Screen started with a data URI. It reads the "tkn" and "status" query parameters from that URI
 * and offers a back image that opens UserPanelActivity and finishes this screen, so it does not
 * stay on the back stack.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MoshaverehCallBack extends AppCompatActivity {


    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moshavereh_call_back);
        // The screen must be started with a data URI; without one getData returns null and the
        // next call throws.
        Uri uri=getIntent().getData();
        String token= uri.getQueryParameter("tkn");
        String  status= uri.getQueryParameter("status");


        imgBack=findViewById(R.id.mCallBackbtnBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(MoshaverehCallBack.this,UserPanelActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


}
