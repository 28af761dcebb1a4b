/*
 * Checks that tapping the question picture offers a gallery or a camera source, starts the
 * matching intent for a result and shows the returned picture. The choose helper taps the picture,
 * checks the two dialog items and clicks one, then returns the intent the activity started for a
 * result. Each answer is a small PNG written with the desktop ImageIO library, either to a
 * temporary file passed as the result's data or to the file named by the activity's imageUri. The
 * shown bitmap's width proves which picture the view displays.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes the picture, as the phone does
public class FreeDrQuestionTest {

    // the picture offers gallery or camera, starts that one and shows the picture it answers with
    @Test
    public void pictureOffersGalleryOrCamera() throws Exception {
        FreeDrQuestion a = Robolectric.buildActivity(FreeDrQuestion.class,
                new Intent(RuntimeEnvironment.getApplication(), FreeDrQuestion.class)).setup().get();
        ShadowActivity.IntentForResult gallery = choose(a, 0, "انتخاب عکس از گالری");
        // Request code 2 marks the gallery; the camera below uses 1.
        assertEquals(2, gallery.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File picked = File.createTempFile("picked", ".png");
        // 7 by 5 pixels, so a width of 7 shows that this picture was decoded and shown.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picked);
        // receiveResult answers the request made with that intent, which reaches the activity's
        // result handling.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(7, shown(a).getWidth());

        ShadowActivity.IntentForResult camera = choose(a, 1, "گرفتن عکس با دوربین");
        assertEquals(1, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so the picture is written to the file the activity
        // named in imageUri; a width of 3 shows that it replaced the gallery picture.
        ImageIO.write(new BufferedImage(3, 9, BufferedImage.TYPE_INT_RGB), "png", new File(a.imageUri.getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(3, shown(a).getWidth());
    }

    private static Bitmap shown(FreeDrQuestion a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgUploadFreeImage)).getDrawable()).getBitmap();
    }

    private static ShadowActivity.IntentForResult choose(FreeDrQuestion a, int item, String label) {
        a.findViewById(R.id.imgUploadFreeImage).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, options.getAdapter().getCount());
        assertEquals(label, options.getAdapter().getItem(item));
        // Only the position matters here, so no item view is passed.
        options.performItemClick(null, item, item);
        return shadowOf(a).getNextStartedActivityForResult();
    }
}
