package ralvorix.samangan.ir.doctoryabappvolley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView that shows the loaded photo cropped to a circle: the centered square
 * of the bitmap, with transparent corners.
 */
public class CircularNetworkImageView extends NetworkImageView {

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // NetworkImageView hands every loaded bitmap to this method.
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            // A null bitmap clears the view instead of being cropped.
            super.setImageBitmap(null);
            return;
        }
        super.setImageBitmap(getCircularBitmap(bm));
    }

    private Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // createBitmap rejects a zero width or height, so an empty bitmap is shown as it is.
        if (size <= 0) {
            return bitmap;
        }
        // ARGB_8888 keeps an alpha channel. Without it, the corners outside the circle would not
        // be transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The shader is shifted so the middle of the bitmap lands in the circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // A 200x100 bitmap gives size 100 and a shift of (-50, 0), so the middle 100 columns fill
        // the circle.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
