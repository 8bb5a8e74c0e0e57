/*
 * Binds a list of quote strings to cards in a RecyclerView, each card showing a random background
 * image, the quote and a like icon. Each card's buttons act on that card: like marks its position
 * in a shared set, and copy puts the text on the clipboard. Download draws the card area to a JPEG
 * in external storage, and the two share actions draw it to a PNG in the cache directory and send
 * it through a FileProvider URI. Download needs write-storage permission; without it the adapter
 * only calls the PermissionListener. imageIndex and likedPositions are adapter state shared by
 * every card.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.adapter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.utils.AppShareText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.ViewHolder> {
    /**
     * Called from the download button when storage permission is missing; the adapter does not
     * retry the save afterwards, so the user has to tap download again.
     */
    private PermissionListener listener;
    /**
     * Held by reference, so getItemCount and every bind read the caller's list as it is at that
     * moment.
     */
    private ArrayList<String> quotes;
    private Context context;

    /**
     * One counter shared by every card. Each tap on any card shows imageResIds[imageIndex % 40]
     * and then advances it. Starting from 1, the first tap anywhere shows the second image, and
     * the 40th tap wraps to the first.
     */
    private int imageIndex = 1;
    /**
     * Keyed by adapter position, not by quote text; positions are only ever added, and adding one
     * twice has no effect.
     */
    private HashSet<Integer> likedPositions = new HashSet<>();
    /**
     * Both the random pick on bind and the tap cycle index into this array by its length, so its
     * size can change without other edits.
     */
    int[] imageResIds = {R.drawable.nirmal1, R.drawable.nirmal2, R.drawable.nirmal3, R.drawable.nirmal4, R.drawable.nirmal5,
                        R.drawable.nirmal6, R.drawable.nirmal7, R.drawable.nirmal8, R.drawable.nirmal9, R.drawable.nirmal10,
                        R.drawable.nirmal11, R.drawable.nirmal12, R.drawable.nirmal13, R.drawable.nirmal14, R.drawable.nirmal15,
                        R.drawable.nirmal16, R.drawable.nirmal17, R.drawable.nirmal18, R.drawable.nirmal19, R.drawable.nirmal20,
                        R.drawable.nirmal21, R.drawable.nirmal22, R.drawable.nirmal23, R.drawable.nirmal24, R.drawable.nirmal25,
                        R.drawable.nirmal26, R.drawable.nirmal27, R.drawable.nirmal28, R.drawable.nirmal29, R.drawable.nirmal30,
                        R.drawable.nirmal31, R.drawable.nirmal32, R.drawable.nirmal33, R.drawable.nirmal34, R.drawable.nirmal35,
                        R.drawable.nirmal36, R.drawable.nirmal37, R.drawable.nirmal38, R.drawable.nirmal39, R.drawable.nirmal40};

    /**
     * Looks up every view a card needs once, when the card is inflated, so binds only set content
     * and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout imageAndTextLayout;
        private TextView quoteText, signatureView;
        private ImageView quoteImage, likeIcon;
        private LinearLayout likeButton, copyButton, downloadButton, shareButton, shareWhatsAppButton;

        public ViewHolder(View itemView) {
            super(itemView);
            imageAndTextLayout = itemView.findViewById(R.id.llImageAndText);
            quoteImage = itemView.findViewById(R.id.ivQuotesImage);
            signatureView = itemView.findViewById(R.id.tvSignature);
            quoteText = itemView.findViewById(R.id.tvQuotes);
            likeButton = itemView.findViewById(R.id.llLike);
            likeIcon = itemView.findViewById(R.id.ivLike);
            copyButton = itemView.findViewById(R.id.llCopy);
            downloadButton = itemView.findViewById(R.id.llDownload);
            shareButton = itemView.findViewById(R.id.llShare);
            shareWhatsAppButton = itemView.findViewById(R.id.llShareOnWhatsApp);
        }
    }

    /**
     * Implemented by the host to request storage permission; download calls it instead of saving
     * when hasStoragePermission is false.
     */
    public interface PermissionListener {
        void requestStoragePermission();
    }

    public QuotesAdapter(Context context, ArrayList<String> quotes, PermissionListener listener) {
        this.context = context;
        this.quotes = quotes;
        this.listener = listener;
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE for the calling process or this app.
     */
    private boolean hasStoragePermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // Asks the media scanner to index the given file
    private void scanFile(Context context, File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private void saveImage(Context context, Bitmap bitmap) {
        // Save the image to the device's storage
        String rootPath = Environment.getExternalStorageDirectory().toString();
        File folder = new File(rootPath + "/Acme Quotes & Status");
        // The result is ignored. If the folder cannot be created, opening the stream throws, the
        // error is logged and a toast tells that the image was not saved.
        folder.mkdirs();

        // Named by the current time in milliseconds, so saves in different milliseconds get
        // different files. A save in the same millisecond finds the earlier file and deletes it
        // below.
        String imageName = System.currentTimeMillis() + ".jpg";
        File imageFile = new File(folder, imageName);

        if (imageFile.exists()) {
            imageFile.delete();
        }

        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            // JPEG at quality 90 of 100; JPEG keeps no transparency from the bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(context, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
            // Reached only when the write did not throw, so the scanner is asked to index a
            // complete file and the image can appear in gallery apps.
            scanFile(context, imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Image Not Saved", Toast.LENGTH_SHORT).show();
        }
    }

    private static Bitmap captureViewBitmap(View view) {
        // Sized to the view's current width and height; a view not yet laid out has zero size, and
        // createBitmap then throws IllegalArgumentException, which the share methods catch.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // draw renders the view with all its children, so the capture includes the image and the
        // quote text layered in the card.
        view.draw(canvas);
        return returnedBitmap;
    }

    private void shareImageWhatsApp(RelativeLayout rl) {
        String extraMessage = AppShareText.getShareText(context);
        try {
            Bitmap b = captureViewBitmap(rl);
            // The PNG goes to the app's cache directory, which other apps cannot read by path;
            // they get it through the FileProvider URI below.
            File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);

            // getUriForFile needs a FileProvider declared under this authority whose paths cover
            // the cache directory. If none matches, it throws IllegalArgumentException, the outer
            // catch logs it, and no share starts.
            String authority = context.getApplicationContext().getPackageName() + ".provider";
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, extraMessage);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, authority, file));
            whatsappIntent.setType("image/*");
            // Restricting the intent to this one package skips the chooser; when that app is
            // missing, startActivity throws ActivityNotFoundException and the toast below reports
            // it.
            whatsappIntent.setPackage("com.whatsapp");

            try {
                context.startActivity(whatsappIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "WhatsApp have not been installed.", Toast.LENGTH_SHORT).show();
            }
            // Runs whether or not the target app was found.
            scanFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast is shown even when no clipboard service is returned and nothing was copied.
     */
    public void copyQuote(String quote) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("quote", quote);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, "Quotes Copied Successfully", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A new random start image is picked on every bind, so a card bound again after scrolling
        // can show a different background, any of the 40.
        int i = new Random().nextInt(imageResIds.length);
        holder.quoteImage.setImageDrawable(context.getResources().getDrawable(imageResIds[i]));
        holder.quoteText.setText(quotes.get(position));
        // A recycled holder shows the like state of the quote it is bound to now.
        holder.likeIcon.setImageDrawable(likedPositions.contains(position) ? context.getResources().getDrawable(R.drawable.ic_heart) : null);

        // Tapping the card plays a sound and switches to the next background image
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new player is created on every tap, so quick taps can play overlapping sounds.
                MediaPlayer mp = MediaPlayer.create(context, R.raw.button_tap);
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.release();
                        mp = MediaPlayer.create(context, R.raw.button_tap);
                    }
                    mp.start();
                    // Each player releases itself when playback ends.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                        }
                    });
                } catch (Exception e) { e.printStackTrace(); }

                // Uses the shared imageIndex, not the image picked on bind, so the next image
                // depends on taps made on all cards.
                holder.quoteImage.setImageDrawable(context.getResources().getDrawable(imageResIds[(imageIndex++ % imageResIds.length)]));
            }
        });

        // Like button click
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time, the same key that bind checks to
                // restore the heart.
                likedPositions.add(position);
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart));
            }
        });

        // Download button click
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    // The signature is made visible only around the capture and hidden again right
                    // after, as invisible so that it keeps its place in every layout pass. It
                    // appears in the saved image but stays off the on-screen card.
                    holder.signatureView.setVisibility(View.VISIBLE);
                    // Capture the card with the signature shown
                    holder.imageAndTextLayout.setDrawingCacheEnabled(true);
                    Bitmap backBm = holder.imageAndTextLayout.getDrawingCache();
                    // Saved in the same click, before the signature is hidden again.
                    saveImage(context, backBm);
                    holder.signatureView.setVisibility(View.INVISIBLE);
                } else {
                    listener.requestStoragePermission();
                }
            }
        });

        // Copy quote
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the quote at the position captured when this card was bound.
                copyQuote(quotes.get(position));
            }
        });

        // Share button click
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same capture path as the single-package share, but the user picks the target
                // through a system chooser.
                shareImage(holder.imageAndTextLayout);
            }
        });

        // Share on WhatsApp button click
        holder.shareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageWhatsApp(holder.imageAndTextLayout);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quotes, parent, false);
        return new ViewHolder(view);
    }

    public void shareImage(View view) {
        String extraMessage = AppShareText.getShareText(context);
        try {
            Bitmap b = captureViewBitmap(view);
            File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String authority = context.getApplicationContext().getPackageName() + ".provider";
            intent.putExtra(Intent.EXTRA_TEXT, extraMessage);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, authority, file));
            intent.setType("image/*");
            // The chooser is titled with the app name.
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.app_name)), null);
            // Runs right after the chooser opens, not after the user picks a target.
            scanFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }
}
