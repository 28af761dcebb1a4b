/*
 * Stand-in for HtmlAssetsImageGetter of org.sufficientlysecure:html-textview, which Maven Central
 * does not serve. This is a small replacement, compiled into the app, holding only what the app
 * uses: an Html.ImageGetter, made from a View, that loads an <img> source by its name from the
 * app's assets folder.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class HtmlAssetsImageGetter implements Html.ImageGetter {

    private final Context context;

    // Only the view's context is kept, to reach the assets.
    public HtmlAssetsImageGetter(View view) {
        this.context = view.getContext();
    }

    // The named asset at its own size, or null (Html then shows its placeholder) when it is missing.
    @Override
    public Drawable getDrawable(String source) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(source);
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        } catch (IOException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
