// Stand-in for the shared.core library, which no package registry serves: only the members this
// app calls, written from its callers.
package shared.core.notification;

import androidx.core.app.NotificationManagerCompat;

import shared.core.BaseApplication;
import shared.core.notification.model.NotificationItem;

public class NotificationHelper {

    private static final NotificationHelper INSTANCE = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the item's notification under the id; a later one with the same id replaces it.
     */
    public void show(int id, NotificationItem item) {
        NotificationManagerCompat.from(BaseApplication.getInstance()).notify(id, item.getBuilder().build());
    }
}
