import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Part of the phone stand-in: the phone's media scanner. For an app that targets SDK 28, Android
 * hands a camera intent's file:// output to MediaStore.scanFile, which on a phone answers with the
 * file's content:// uri; Robolectric has no media provider, so the camera choice of FreeDrQuestion
 * would crash. Named in robolectric.properties.
 */
@Implements(MediaStore.class)
public class PhoneMedia extends ShadowMediaStore {
    private static final AtomicInteger lastId = new AtomicInteger();

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.parse("content://media/external/file/" + lastId.incrementAndGet());
    }
}
