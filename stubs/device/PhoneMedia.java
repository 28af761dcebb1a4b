import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
    private static final Map<Uri, File> files = new ConcurrentHashMap<>();

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        Uri uri = Uri.parse("content://media/external/file/" + lastId.incrementAndGet());
        files.put(uri, file);
        return uri;
    }

    /** The file behind a uri this scanner gave, or behind a file:// uri: where a camera writes its picture. */
    static File file(Uri uri) {
        return files.containsKey(uri) ? files.get(uri) : new File(uri.getPath());
    }
}
