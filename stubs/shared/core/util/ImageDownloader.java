// Stand-in for the shared.core library, which no package registry serves: only the members this
// app calls, written from its callers.
package shared.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {

    /**
     * Downloads and decodes the image; null when either fails.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.debug("ImageDownloader", "Download failed: " + e);
            return null;
        }
    }
}
