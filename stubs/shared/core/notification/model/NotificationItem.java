// Stand-in for the shared.core library, which no package registry serves: only the members this
// app calls, written from its callers.
package shared.core.notification.model;

import androidx.core.app.NotificationCompat;

/**
 * A notification ready to post.
 */
public class NotificationItem {

    private final NotificationCompat.Builder builder;

    public NotificationItem(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }
}
