/*
 * Stand-in for br.com.sapereaude:MaskedEditText (the MaskedEditText library), which Maven Central
 * does not serve. This is a small replacement, compiled into the app, holding only what the app
 * uses: an EditText made from a layout. It applies no mask and declares no attributes (the real
 * library's app:mask and similar are not available); getText() returns what was typed.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {

    // the constructor layout inflation calls
    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
