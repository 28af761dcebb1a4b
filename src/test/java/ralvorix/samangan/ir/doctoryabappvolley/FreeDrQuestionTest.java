package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeDrQuestionTest {

    // J19: the picture offers gallery or camera and starts that one
    @Test
    public void pictureOffersGalleryOrCamera() {
        FreeDrQuestion a = Robolectric.buildActivity(FreeDrQuestion.class,
                new Intent(RuntimeEnvironment.getApplication(), FreeDrQuestion.class)).setup().get();
        ShadowActivity.IntentForResult gallery = choose(a, 0, "انتخاب عکس از گالری");
        assertEquals(2, gallery.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        ShadowActivity.IntentForResult camera = choose(a, 1, "گرفتن عکس با دوربین");
        assertEquals(1, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    }

    private static ShadowActivity.IntentForResult choose(FreeDrQuestion a, int item, String label) {
        a.findViewById(R.id.imgUploadFreeImage).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, options.getAdapter().getCount());
        assertEquals(label, options.getAdapter().getItem(item));
        options.performItemClick(null, item, item);
        return shadowOf(a).getNextStartedActivityForResult();
    }
}
