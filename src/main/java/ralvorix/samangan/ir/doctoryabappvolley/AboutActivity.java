/*
 * Shows the About screen, with a version label built from BuildConfig at run time and a back image
 * that closes the screen.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * About screen: the app's name, what it does, and the installed version.
 */
public class AboutActivity extends AppCompatActivity {

    ImageView imgBack;
    TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // the version comes from the build, not from the layout
        txtVersion = findViewById(R.id.txtAboutVersion);
        // The prefix is fixed text and only the VERSION_NAME part changes from build to build.
        txtVersion.setText("نسخه " + BuildConfig.VERSION_NAME);

        imgBack = findViewById(R.id.imgAboutBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() pops this screen and returns to the activity that opened it.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so its interceptors run when this activity's views are
        // inflated, as the other activities do.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
