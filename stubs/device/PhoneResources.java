import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the phone stand-in: resolves resource names the way a phone does. A phone's
 * getIdentifier accepts "@drawable/dot" as well as "drawable/dot"; Robolectric's resource table
 * returns 0 for the '@' form, which the app's adapters use. Named in robolectric.properties, so it
 * applies to the tests and to stubs/start.sh alike.
 */
@Implements(Resources.class)
public class PhoneResources extends ShadowResources {
    @RealObject Resources real;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        if (name != null && name.startsWith("@")) name = name.substring(1);
        return reflector(ResourcesReflector.class, real).getIdentifier(name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
