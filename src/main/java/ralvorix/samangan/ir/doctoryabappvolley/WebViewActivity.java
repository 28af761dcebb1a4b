package ralvorix.samangan.ir.doctoryabappvolley;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows a page of the website given in the "url" extra. Web links open inside this screen, and
 * back steps back through the visited pages before closing it.
 */
public class WebViewActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webViewMain);
        WebSettings settings = webView.getSettings();
        // the site's pages need JavaScript
        settings.setJavaScriptEnabled(true);
        // Enables localStorage and sessionStorage for the loaded pages.
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) links stay in this web view; tel:, mailto: and the like go to the app
                // that handles them.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebViewActivity.this, "برنامه ای برای باز کردن این پیوند یافت نشد", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true means the web view does not load the URL itself. Web links were
                // already loaded above, and other schemes are never loaded here.
                return true;
            }
        });

        String url = getIntent().getStringExtra("url");
        // A null or empty url leaves a blank page with a toast. The screen stays open.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else {
            Toast.makeText(this, "آدرس صفحه مشخص نشده است", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // back walks the page history first
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump hooks into inflation through the base context, so the wrap must be in place
        // before the layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
