/*
 * Holds asset paths for the app's fonts under fonts/ and loads a Typeface from any such asset path
 * through the given Context.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    public static final String ROOT = "fonts/", FONTAWESOME = ROOT + "fontawesome-webfont.ttf";
    public static final String FONT_YEKAN = ROOT + "yekan";

    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
