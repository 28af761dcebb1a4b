/*
 * Shows a retry screen that closes itself once a network is connected. Each tap on the button
 * reruns the same Wi-Fi, mobile and active-network check that MyVisitCallActivity uses. When a
 * network is up, finish() returns to the previous activity on the back stack; otherwise a
 * bottom-sheet alert with a fixed message appears and the screen stays open.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BottonSheetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class NoInternetActivity extends AppCompatActivity {
    Button btnTry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        btnTry = findViewById(R.id.btnTry);
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsConnect()) {
                    finish();
                } else {
                    // Builds a new dialog and bundle on each failed tap, with the message passed
                    // under the "message" key.
                    BottomSheetDialogFragment bottonSheetAlertDialog = new BottonSheetAlertDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u06cc\u0633\u062a");
                    bottonSheetAlertDialog.setArguments(bundle);
                    bottonSheetAlertDialog.show(getSupportFragmentManager(), bottonSheetAlertDialog.getTag());
                }
            }
        });
    }

    /**
     * Returns true at the first connected network among Wi-Fi, mobile and the active network, and
     * false when none is connected.
     */
    private boolean IsConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            return true;
        }
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnected()) {
            return true;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
