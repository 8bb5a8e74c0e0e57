// Stand-in for the shared.core library, which no package registry serves: only the members this
// app calls, written from its callers.
package shared.core;

import android.app.Application;

/**
 * Keeps the running application, so the library calls that take no Context can reach it.
 */
public class BaseApplication extends Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
