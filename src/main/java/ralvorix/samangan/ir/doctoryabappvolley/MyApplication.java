/*
 * Application subclass whose onCreate only calls the superclass implementation.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
