/*
 * Lets the user pick one picture for a free question, from the gallery or the camera, and previews
 * it in the ImageView that was tapped. Tapping the image opens a two-item chooser. The choice
 * starts another activity for a result, and onActivityResult tells the two cases apart by request
 * code. For the camera, the target file Uri is stored in imageUri before capture starts, since the
 * result intent is not read in that case.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

public class FreeDrQuestion extends AppCompatActivity {
    ImageView imgUploadFreeImage;
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_dr_question);
        imgUploadFreeImage = findViewById(R.id.imgUploadFreeImage);
        imgUploadFreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowSelectImageDialog();
            }
        });
    }

    private void ShowSelectImageDialog() {
        ArrayList<String> items = new ArrayList<>();
        items.add("انتخاب عکس از گالری");
        items.add("گرفتن عکس با دوربین");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(new ArrayAdapter<String>(this, R.layout.row, R.id.mytext, items), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the gallery option and uses request code 2; the camera option uses
                // request code 1.
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    FreeDrQuestion.this.startActivityForResult(Intent.createChooser(intent,
                            "لطفا یک عکس را انتخاب کنید"), 2);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is told to write a new file in the external storage root, named
                    // "file" followed by the current time in milliseconds and ".jpg", so each
                    // capture gets a distinct name.
                    imageUri = Uri.fromFile(new File(
                            Environment.getExternalStorageDirectory(),
                            "file"
                                    + String.valueOf(System.currentTimeMillis() + ".jpg")));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.putExtra("return-data", true);
                    FreeDrQuestion.this.startActivityForResult(intent, 1);
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the current image
        // unchanged. A gallery pick takes its Uri from the returned intent; a camera capture uses
        // the imageUri saved before launch.
        if (resultCode == RESULT_OK && requestCode == 2)
            imgUploadFreeImage.setImageURI(data.getData());
        else if (resultCode == RESULT_OK && requestCode == 1)
            imgUploadFreeImage.setImageURI(imageUri);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so view inflation in this activity goes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
