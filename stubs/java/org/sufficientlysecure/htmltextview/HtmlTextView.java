/*
 * Stand-in for org.sufficientlysecure:html-textview (HtmlTextView), which Maven Central does not
 * serve. This is a small replacement, compiled into the app, holding only what the app uses: a
 * TextView made from a layout whose setHtml(String, Html.ImageGetter) shows the HTML through
 * Html.fromHtml. None of the real library's extra tag handling (lists, tables, code blocks) is here.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {

    // the constructor layout inflation calls
    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows html as styled text; imageGetter supplies the pictures of its <img> tags.
    @SuppressWarnings("deprecation")
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        } else {
            setText(Html.fromHtml(html, imageGetter, null));
        }
    }
}
