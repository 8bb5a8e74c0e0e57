/*
 * Builds a shareable quote picture from a background (a bundled drawable, a cropped gallery image
 * or a flat color), a black tint overlay, and quote and author text that can be dragged, pinched
 * to resize and double-tapped to edit. Picking a background resets the layout to full size and
 * posts the Glide load so the frame is measured first. A transformation scales the bitmap to that
 * measured frame, then the image, tint, text container and frame are sized to the result and their
 * measurements are copied into static fields. All color picker results arrive at one callback and
 * are routed by static flags that each caller sets before it shows the picker. Save and share
 * render quoteFrame to a bitmap and write it to external storage or the cache directory.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.norvara.quotesandstatus.bestquotesandstatus.FontStyleDialogFragment;
import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.adapter.FontTypeAdapter;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;
import com.norvara.quotesandstatus.bestquotesandstatus.fontmodel.FontItem;
import com.norvara.quotesandstatus.bestquotesandstatus.fonttabs.FontShadowFragment;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles touches on quoteFrame itself and receives color picker results through
 * ColorPickerDialogListener, so both callbacks act directly on the views held by this instance.
 */
public class CreateQuoteActivity extends AppCompatActivity implements View.OnTouchListener, ColorPickerDialogListener {

    /**
     * lastMeasuredHeight stays -1 until updateCanvasSizes runs its first pre-draw pass. It and
     * lastMeasuredWidth hold the text container's measured size, and imageViewWidth holds the
     * background image's width. tintStep is the alpha added per tint seek step, and tintProgress
     * is the last step chosen, restored when the tint dialog reopens.
     */
    public static int lastMeasuredHeight = -1, lastMeasuredWidth, tintStep = 25,
            tintProgress, imageViewWidth;

    /**
     * hasEdits is a boxed Boolean with no initial value, so it is null rather than false until an
     * edit sets it to true. touchTapPending is true for 250 ms after a tap begins, and a tap that
     * starts while it is set counts as a double tap.
     */
    public static Boolean hasEdits, touchTapPending = false;

    /**
     * currentColor seeds the picker for a flat background, and textColor and shadowColor seed the
     * text and shadow pickers and paint their buttons. quoteTextSize and authorTextSize are
     * replaced in onCreate and while pinching with pixel sizes read back from the text views, so
     * the numbers here only hold until then.
     */
    public static int currentColor = Color.BLACK, tempColor,
            shadowColor = Color.BLACK, textColor = Color.WHITE, textGravity = Gravity.CENTER,
            defaultTextSize = 24, quoteTextSize = 32, authorTextSize = 16, lineSpacingExtra = 2;
    public static float shadowBlurRadius = 7.5f;
    /**
     * These flags route onColorSelected: background mode is checked first, then text color, and if
     * neither is set the color goes to the text shadow.
     */
    public static Boolean isBackgroundColorMode = false, isEditingTextColor = false;

    /**
     * This is the last touch action seen by onTouch. It is static, and it starts as
     * MotionEvent.ACTION_UP, as if the last touch had ended.
     */
    public static int touchState = MotionEvent.ACTION_UP;

    /**
     * Kept as fields so that onDestroy can dismiss any dialog still showing when the activity is
     * destroyed.
     */
    public Dialog quoteEditDialog, tintDialog;
    public Dialog colorDialog;
    public FontStyleDialogFragment fontSizeDialog;

    ImageView backButton;
    RecyclerView samplesList;
    /**
     * Created in onCreate with a ScaleListener and given every touch event on quoteFrame before
     * the drag handling runs.
     */
    ScaleGestureDetector scaleDetector;

    /**
     * saveButton's icon is set to the download icon by each edit path in this class, including
     * drags, pinches, tint changes and new backgrounds.
     */
    public ImageView quoteImage, saveButton, shareButton;
    public TextView quoteText, authorText;
    RelativeLayout loadingLayout;
    /**
     * quoteFrame is the view rendered by save and share, the view whose measured size the Glide
     * transformations scale to, and the view that receives touch events.
     */
    public RelativeLayout quoteFrame;
    /**
     * quoteContainer holds the quote and author text. Dragging moves it by setting its X and Y
     * directly, outside the layout rules.
     */
    public LinearLayout quoteContainer;
    FrameLayout touchFrame;
    /**
     * Each of these rows opens one editing tool when tapped. The click listeners are wired in
     * onCreate.
     */
    LinearLayout editLayout, galleryLayout, fontAdjustLayout, textColorLayout,
            tintLayout;
    /**
     * tintView lies over the image with the same layout params. Its background is translucent
     * black, with an alpha taken from the tint seek bar.
     */
    public View tintView;
    Toolbar toolbar;
    MediaPlayer soundPlayer;
    /**
     * Preferences file "MP": "IsSound" turns the tap sound on or off and defaults to on, and
     * "FontID" gives the selected font position and defaults to 13.
     */
    SharedPreferences prefs;
    int selectedBackground;
    BackgroundAdapter backgroundAdapter;
    /**
     * textReceiver is replaced each time the edit dialog opens. receiverRegistered tells both the
     * next dialog and onDestroy that a receiver must be unregistered first.
     */
    BroadcastReceiver textReceiver;
    Activity hostActivity;

    /**
     * The edit dialog's receiver is registered for this action only.
     */
    String quoteBroadcastAction = "com.nirmalsports.quotesandstatus.bestquotesandstatus.SampleQuotesActivity";

    /**
     * Base name of the crop output file in the cache directory.
     */
    private String cropFileName = "SampleCropImage";

    /**
     * isDefaultQuote is true while the placeholder text is showing. It keeps showEditQuoteDialog
     * from copying the placeholder into the editor.
     */
    boolean receiverRegistered = false, isDefaultQuote = true;

    /**
     * Filled by loadFonts. Each call appends, so a second call would list every font twice.
     */
    public ArrayList<FontItem> fontList = new ArrayList<>();

    public FontTypeAdapter fontAdapter;

    /**
     * Position 0 is the fill-color tile, which the adapter treats as a request for the color
     * picker rather than an image.
     */
    ArrayList<Integer> backgroundIds = new ArrayList<>();

    /**
     * The difference between the container's position and the finger's raw screen position, taken
     * at ACTION_DOWN. It keeps the container at the same offset from the finger while dragging.
     */
    float dragOffsetX, dragOffsetY;

    /**
     * Last quote and author confirmed in the edit dialog, stored without the "- " prefix shown on
     * screen.
     */
    String authorName = "", quoteValue = "";

    /**
     * A fresh Handler is made on each new tap to clear touchTapPending once the double-tap window
     * ends.
     */
    Handler touchHandler;
    /**
     * Assigned in showTextColorPicker and repainted in onColorSelected. They still refer to the
     * last color dialog opened after that dialog is dismissed.
     */
    Button textColorButton, shadowColorButton;
    /**
     * Checks WRITE_EXTERNAL_STORAGE for this process through the host activity's context.
     */
    private boolean hasWritePermission() {
        return hostActivity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a folder under the external storage root,
     * named by the current time in milliseconds. It then toasts and asks the media scanner to
     * index the file. A time of 123456 ms gives 123456.jpg. Any exception is printed, and no toast
     * appears.
     */
    private void saveBitmapToPictures(Context context, Bitmap bitmap){
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File folder = new File(extStorageDirectory+"/Example Studio");

        // mkdirs creates any missing parent folders and does nothing when the folder already
        // exists.
        folder.mkdirs();
        FileOutputStream outputStream = null;
        String fileName = System.currentTimeMillis()+".jpg";
        File file = new File(folder,fileName);
        // Removes any file left under the same millisecond name before writing.
        if(file.exists()){
            file.delete();
        }
        try{
            outputStream = new FileOutputStream(file);
            // Quality 90 trades some detail for a smaller file. The toast and scan run only once
            // the stream is flushed and closed without an exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG,90,outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(context,"Image Saved Successfully",Toast.LENGTH_SHORT).show();
            notifyMediaScanner(context,file);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * With permission granted, the frame's drawing cache supplies the bitmap. Without it, on API
     * 23 and later, permission is requested with code 111, and the answer only shows a toast, so
     * the picture is written on the next tap of save. Below API 23 without permission the tap does
     * nothing.
     */
    private void saveQuoteImage(RelativeLayout frameView) {
        if (hasWritePermission()) {
            // Enabling the drawing cache lets getDrawingCache return the frame's current rendering
            // as a bitmap.
            frameView.setDrawingCacheEnabled(true);
            Bitmap drawingCache = frameView.getDrawingCache();
            saveBitmapToPictures(hostActivity,drawingCache);
        } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the view must already be
     * laid out. Bitmap.createBitmap throws for a width or height of 0.
     */
    private static Bitmap captureView(View v)  {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Renders the frame, writes it as a PNG under a millisecond name in the cache directory, and
     * offers it through a chooser titled with the app name. The file goes out as a FileProvider
     * content URI whose authority is the package name plus ".provider". Any failure, including a
     * zero-size frame from captureView, is printed, and the chooser does not open.
     */
    private void shareQuoteImage(RelativeLayout frameView) {
        try {
            Bitmap b = captureView(frameView);
            File cacheDir=hostActivity.getCacheDir();
            long timeStamp=System.currentTimeMillis();
            File file=new File(cacheDir,timeStamp+".png");
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            file.setReadable(true, false);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(hostActivity, hostActivity.getApplicationContext().getPackageName() + ".provider", file));
            intent.setType("image/*");
            // The chooser lets the user pick the target app each time instead of using a default
            // app.
            hostActivity.startActivity(Intent.createChooser(intent,hostActivity.getResources().getString(R.string.app_name)),null);
            notifyMediaScanner(hostActivity,file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This opens the editor prefilled with the current quote and author. While the placeholder is
     * showing, quoteValue keeps whatever it last held rather than the placeholder text. Each call
     * registers a new receiver for quotes picked in SampleQuotesActivity, in place of the last one.
     */
    public void showEditQuoteDialog() {

        quoteEditDialog = new Dialog(hostActivity, R.style.MY_DIALOG_Quote);

        quoteEditDialog.setCancelable(true);
        quoteEditDialog.setContentView(R.layout.layout_edit_quote_text);

        EditText quoteTextEditor = quoteEditDialog.findViewById(R.id.et_quote_text);
        EditText authorTextEditor = quoteEditDialog.findViewById(R.id.et_quote_by);

        ImageView cancelButton = quoteEditDialog.findViewById(R.id.iv_cancel_quote_change);
        final ImageView clearQuoteButton = quoteEditDialog.findViewById(R.id.iv_clear_quote_change);
        ImageView doneSetQuote = quoteEditDialog.findViewById(R.id.iv_done_quote_change);

        ImageView addRandomQuote = quoteEditDialog.findViewById(R.id.iv_sample_quotes_random);
        ImageView getQuoteFromAppButton = quoteEditDialog.findViewById(R.id.iv_sample_quotes_get);
        ImageView recentQuotesButton = quoteEditDialog.findViewById(R.id.iv_sample_quotes_recently);

        quoteEditDialog.show();

        // When a real quote is on screen, its text is copied back so the editor starts from what
        // is displayed.
        if (!isDefaultQuote) {
            quoteValue = quoteText.getText().toString();
        }

        // The author is shown as "- Name". Only that prefix is stripped, so hyphens in the name stay.
        if (authorText.getText().toString().contains("-")) {
            authorName = authorText.getText().toString().replaceFirst("^- ", "").trim();
        } else {
            authorName = "";
        }
        // Empty values leave a field untouched, so an empty editor is not filled with "".
        if (!quoteValue.equalsIgnoreCase("")) {
            quoteTextEditor.setText(quoteValue);
        }
        if (!authorName.equalsIgnoreCase("")) {
            authorTextEditor.setText(authorName);
        }
        quoteTextEditor.setFocusable(true);
        authorTextEditor.setFocusable(true);

        // This first check looks only at the quote. The watchers below also count the author, so
        // the icon can change as soon as typing starts in either field.
        if (quoteTextEditor.getText().toString().equalsIgnoreCase("")) {
            clearQuoteButton.setImageResource(R.drawable.ic_clear_text);
        } else {
            clearQuoteButton.setImageResource(R.drawable.ic_clear_text_2);
        }

        // Both watchers compute the same result: ic_clear_text when the quote and author are both
        // empty, ic_clear_text_2 otherwise.
        quoteTextEditor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (quoteTextEditor.getText().toString().equalsIgnoreCase("")
                        && authorTextEditor.getText().toString().equalsIgnoreCase("")) {
                    clearQuoteButton.setImageResource(R.drawable.ic_clear_text);
                } else {
                    clearQuoteButton.setImageResource(R.drawable.ic_clear_text_2);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        authorTextEditor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (quoteTextEditor.getText().toString().equalsIgnoreCase("")
                        && authorTextEditor.getText().toString().equalsIgnoreCase("")) {
                    clearQuoteButton.setImageResource(R.drawable.ic_clear_text);
                } else {
                    clearQuoteButton.setImageResource(R.drawable.ic_clear_text_2);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            // Cancel closes the dialog without touching the picture or the stored quote and
            // author.
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                quoteEditDialog.dismiss();
            }
        });

        // Clears both fields and the stored values. The picture keeps its old text until done is
        // pressed.
        clearQuoteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                quoteTextEditor.setText("");
                authorTextEditor.setText("");
                quoteValue = "";
                authorName = "";
            }
        });

        // Results by case: quote "Stay kind" with author "Anon" shows "Stay kind" and "- Anon" and
        // saves the pair as a recent quote. An empty quote with author "Anon" keeps the old quote
        // text and shows "- Anon". Both empty restore the placeholder. Only a non-empty quote
        // clears isDefaultQuote and sets hasEdits.
        doneSetQuote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }

                quoteValue = quoteTextEditor.getText().toString();
                authorName = authorTextEditor.getText().toString();

                // The placeholder's dark background is cleared first, and the both-empty case
                // below sets it again.
                quoteText.setBackgroundColor(Color.TRANSPARENT);

                if (!quoteTextEditor.getText().toString().equalsIgnoreCase("")) {
                    quoteText.setText(quoteValue);
                    // Only confirmed, non-empty quotes are added to the recent list, together with
                    // whatever author was typed.
                    new QuotesDatabaseHelper(hostActivity).addRecentQuote(quoteValue, authorName);
                    isDefaultQuote = false;
                    hasEdits = true;
                    saveButton.setImageResource(R.drawable.ic_file_download);
                }

                if (!authorTextEditor.getText().toString().equalsIgnoreCase("")) {
                    authorText.setText("- " + authorName);
                } else {
                    authorText.setText("");
                }

                // Placeholder state: "Double tap to edit" on translucent black, with
                // isDefaultQuote true, so the next dialog opens with an empty quoteValue.
                if (quoteTextEditor.getText().toString().equalsIgnoreCase("")
                        && authorTextEditor.getText().toString().equalsIgnoreCase("")) {
                    authorName = "";
                    quoteValue = "";
                    quoteText.setText("Double tap to edit");
                    authorText.setText("");
                    quoteText.setBackgroundColor(Color.parseColor("#66000000"));
                    isDefaultQuote = true;
                }

                quoteEditDialog.dismiss();
            }
        });

        // Only one receiver stays registered. The one from the previous dialog is removed before a
        // new one replaces it, and onDestroy removes the last one.
        if (receiverRegistered) {
            unregisterReceiver(textReceiver);
        }
        textReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast fills both editors while the dialog is open, so a quote picked in
                // another screen lands here. The user still has to confirm it with done.
                quoteTextEditor.setText("" + intent.getStringExtra("SampleQuote").trim());
                authorTextEditor.setText("" + intent.getStringExtra("SampleQuoteBy").trim());
            }
        };
        // Registration happens on every opening of the dialog, so receiverRegistered stays true
        // from the first opening on.
        registerReceiver(textReceiver, new IntentFilter(quoteBroadcastAction));
        receiverRegistered = true;

        getQuoteFromAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                // The picked quote is not returned as an activity result. It arrives through the
                // receiver registered above.
                Intent intent = new Intent(hostActivity, SampleQuotesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("QuoteCategory", "All");
                startActivity(intent);
            }
        });

        addRandomQuote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                // Replaces only the quote field with a random stored quote. The author field keeps
                // what was typed.
                quoteTextEditor.setText(new QuotesDatabaseHelper(hostActivity).getRandomQuote().trim());
            }
        });

        recentQuotesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                Intent intent = new Intent(hostActivity, RecentQuotesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the picked image to UCrop with free-form cropping, quality 100 and a one-by-one grid,
     * and writes the output to the cache directory. The result comes back to onActivityResult
     * under UCrop.REQUEST_CROP.
     */
    public void startCrop(Uri sourceUri) {

        // Appending the current date to the base name makes each crop write to a new cache file.
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(
                new File(getCacheDir(), cropFileName + new Date(System.currentTimeMillis()))));

        UCrop.Options options = new UCrop.Options();

        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(Color.WHITE);
        options.setActiveWidgetColor(Color.parseColor("#000000"));
        options.setToolbarWidgetColor(Color.parseColor("#AAAAAA"));
        options.setCropGridColumnCount(1);
        options.setCropGridRowCount(1);

        uCrop.withOptions(options);

        // Launches the crop screen for a result on the host activity, which is this activity.
        uCrop.start((AppCompatActivity) hostActivity);
    }

    /**
     * Lists assets/fonts and builds a display name for each file by turning underscores into
     * spaces and cutting off the extension, so "Open_Sans.ttf" gives "Open Sans". The cut uses the
     * dot index from the original name, which stays valid because replace keeps the length. Each
     * name must contain a dot, or substring throws. An IOException while listing returns the list
     * unchanged.
     */
    public ArrayList<FontItem> loadFonts() {

        AssetManager assetManager = getAssets();

        String[] files = null;

        try {
            files = assetManager.list("fonts");

            for (int i = 0; i < files.length; i++) {

                String fontFile = files[i];
                String fontName = fontFile.replace("_", " ")
                        .substring(0, fontFile.lastIndexOf("."));

                fontList.add(new FontItem(fontName, fontFile, 1));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fontList;
    }

    /**
     * The order sets the adapter positions. Index 0 must stay the fill-color entry, because the
     * adapter opens the color picker for position 0. Each call appends another full set.
     */
    public ArrayList<Integer> loadBackgroundIds() {
        backgroundIds.add(R.drawable.ic_fill_color_white);
        backgroundIds.add(R.drawable.nirmal1);
        backgroundIds.add(R.drawable.nirmal2);
        backgroundIds.add(R.drawable.nirmal3);
        backgroundIds.add(R.drawable.nirmal4);
        backgroundIds.add(R.drawable.nirmal5);
        backgroundIds.add(R.drawable.nirmal6);
        backgroundIds.add(R.drawable.nirmal7);
        backgroundIds.add(R.drawable.nirmal8);
        backgroundIds.add(R.drawable.nirmal9);
        backgroundIds.add(R.drawable.nirmal10);
        backgroundIds.add(R.drawable.nirmal11);
        backgroundIds.add(R.drawable.nirmal12);
        backgroundIds.add(R.drawable.nirmal13);
        backgroundIds.add(R.drawable.nirmal14);
        backgroundIds.add(R.drawable.nirmal15);
        backgroundIds.add(R.drawable.nirmal16);
        backgroundIds.add(R.drawable.nirmal17);
        backgroundIds.add(R.drawable.nirmal18);
        backgroundIds.add(R.drawable.nirmal19);
        backgroundIds.add(R.drawable.nirmal20);
        backgroundIds.add(R.drawable.nirmal21);
        backgroundIds.add(R.drawable.nirmal22);
        backgroundIds.add(R.drawable.nirmal23);
        backgroundIds.add(R.drawable.nirmal24);
        backgroundIds.add(R.drawable.nirmal25);
        backgroundIds.add(R.drawable.nirmal27);
        backgroundIds.add(R.drawable.nirmal28);
        backgroundIds.add(R.drawable.nirmal29);
        backgroundIds.add(R.drawable.nirmal30);
        backgroundIds.add(R.drawable.nirmal31);
        backgroundIds.add(R.drawable.nirmal32);
        backgroundIds.add(R.drawable.nirmal33);
        backgroundIds.add(R.drawable.nirmal34);
        backgroundIds.add(R.drawable.nirmal35);
        backgroundIds.add(R.drawable.nirmal36);
        backgroundIds.add(R.drawable.nirmal37);
        backgroundIds.add(R.drawable.nirmal38);
        backgroundIds.add(R.drawable.nirmal39);
        backgroundIds.add(R.drawable.nirmal40);

        return backgroundIds;
    }

    /**
     * Request code 1 is the code that onActivityResult uses to start cropping the picked image.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Choose from Gallery"), 1);
    }

    /**
     * Plays a raw sound on a new player and releases the player once playback completes.
     * MediaPlayer.create returns null when the sound cannot be prepared. The resulting exception
     * is caught and printed, so a failed sound does not stop the action that follows.
     */
    public void playSound(int rawID) {
        soundPlayer = MediaPlayer.create(hostActivity, rawID);
        try {
            if (soundPlayer.isPlaying()) {
                soundPlayer.stop();
                soundPlayer.release();
                soundPlayer = MediaPlayer.create(hostActivity, rawID);
            }
            soundPlayer.start();
            soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a media-scan request with a file URI so that gallery apps can list the file.
     * shareQuoteImage also sends its cache file here.
     */
    public void notifyMediaScanner(Context context, File file) {

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * Loads a bundled drawable with Glide caching off, so each load runs the transformation
     * against the frame's current size. The transformation reads quoteFrame's measured size, which
     * is why callers post this method after a layout pass. When loading finishes, the image, tint,
     * container and frame are set to the bitmap's size and centered. updateCanvasSizes then
     * records the measurements.
     */
    public void loadBackgroundResource(int backgroundRes) {

        saveButton.setImageResource(R.drawable.ic_file_download);

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new BitmapTransformation() {
                    @Override
                    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                    }

                    @Override
                    public Bitmap transform(@NonNull final BitmapPool pool, @NonNull Bitmap toTransform, final int outWidth, final int outHeight) {
                        // Taller than wide: the height matches the frame and the width keeps the
                        // ratio, so 1080 by 1920 in a frame 1500 high gives ratio 0.5625 and width
                        // 843. Otherwise the width matches the frame, so 1920 by 1080 in a frame
                        // 1000 wide gives height 562. Square images take the width branch.
                        if (outHeight > outWidth) {

                            double ratio = (double) outWidth / (double) outHeight;

                            int finalHeight = quoteFrame.getMeasuredHeight();
                            int finalWidth = (int) ((double) finalHeight * ratio);

                            Log.e("ImageH>W>>>", "true");

                            // The last argument, false, turns off bilinear filtering, so scaling
                            // samples the nearest pixels.
                            Bitmap transformBitmap = Bitmap.createScaledBitmap(toTransform, finalWidth, finalHeight, false);

                            return transformBitmap;

                        } else {

                            int finalWidth = quoteFrame.getMeasuredWidth();

                            Log.e("ImageW>H>>>", "true");

                            double ratio = (double) outHeight / (double) outWidth;
                            int finalHeight = (int) ((double) finalWidth * ratio);

                            Bitmap transformBitmap = Bitmap.createScaledBitmap(toTransform, finalWidth, finalHeight, false);

                            return transformBitmap;
                        }
                    }
                });

        Glide.with(hostActivity)
                .load(backgroundRes)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

                        // A new image clears any flat-color filter, leaves background-color mode,
                        // and paints the area around the frame white.
                        quoteImage.setColorFilter(null);
                        isBackgroundColorMode = false;
                        touchFrame.setBackgroundColor(Color.WHITE);

                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

                        // All three shape cases apply the same layout, which follows the scaled
                        // bitmap's size.
                        if (bitmapDrawable.getBitmap().getHeight() > bitmapDrawable.getBitmap().getWidth()) {

                            float imageWidth = bitmapDrawable.getBitmap().getWidth();
                            float imageHeight = bitmapDrawable.getBitmap().getHeight();

                            Log.e("ImageWidth>>>", "" + imageWidth);
                            Log.e("ImageHeight>>>", "" + imageHeight);

                            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                            quoteImage.setLayoutParams(imageParams);
                            tintView.setLayoutParams(imageParams);

                            RelativeLayout.LayoutParams quoteParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);
                            quoteParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            // 60-pixel side margins keep the text in from the image edges.
                            quoteParams.setMargins(60, 0, 60, 0);

                            quoteContainer.setLayoutParams(quoteParams);

                            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            frameParams.gravity = Gravity.CENTER;

                            quoteFrame.setLayoutParams(frameParams);

                            // The measurements are taken on the next pre-draw, after these params
                            // have been laid out.
                            updateCanvasSizes();

                            quoteImage.setImageBitmap(bitmapDrawable.getBitmap());

                            // The loading layer stays up for 500 ms after the image is set.
                            quoteImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }, 500);

                        } else if (bitmapDrawable.getBitmap().getWidth() > bitmapDrawable.getBitmap().getHeight()) {

                            float imageWidth = bitmapDrawable.getBitmap().getWidth();
                            float imageHeight = bitmapDrawable.getBitmap().getHeight();

                            Log.e("ImageWidth>>>", "" + imageWidth);
                            Log.e("ImageHeight>>>", "" + imageHeight);

                            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                            quoteImage.setLayoutParams(imageParams);
                            tintView.setLayoutParams(imageParams);

                            RelativeLayout.LayoutParams quoteParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);
                            quoteParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            quoteParams.setMargins(60, 0, 60, 0);

                            quoteContainer.setLayoutParams(quoteParams);

                            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            frameParams.gravity = Gravity.CENTER;

                            quoteFrame.setLayoutParams(frameParams);

                            updateCanvasSizes();

                            quoteImage.setImageBitmap(bitmapDrawable.getBitmap());

                            quoteImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }, 500);

                        } else {

                            float imageWidth = bitmapDrawable.getBitmap().getWidth();
                            float imageHeight = bitmapDrawable.getBitmap().getHeight();

                            Log.e("ImageWidth>>>", "" + imageWidth);
                            Log.e("ImageHeight>>>", "" + imageHeight);

                            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                            quoteImage.setLayoutParams(imageParams);
                            tintView.setLayoutParams(imageParams);

                            RelativeLayout.LayoutParams quoteParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);
                            quoteParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            quoteParams.setMargins(60, 0, 60, 0);

                            quoteContainer.setLayoutParams(quoteParams);

                            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            frameParams.gravity = Gravity.CENTER;

                            quoteFrame.setLayoutParams(frameParams);

                            updateCanvasSizes();

                            quoteImage.setImageBitmap(bitmapDrawable.getBitmap());

                            quoteImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }, 500);
                        }
                    }
                });
    }

    /**
     * Works like loadBackgroundResource but for a cropped gallery image, except that the loading
     * layer is hidden at once instead of after 500 ms.
     */
    public void loadBackgroundUri(Uri backgroundUri) {

        saveButton.setImageResource(R.drawable.ic_file_download);

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new BitmapTransformation() {
                    @Override
                    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                    }

                    @Override
                    public Bitmap transform(@NonNull final BitmapPool pool, @NonNull Bitmap toTransform, final int outWidth, final int outHeight) {
                        // Same scaling rule as for bundled drawables: height-driven when the image
                        // is taller, width-driven otherwise.
                        if (outHeight > outWidth) {

                            double ratio = (double) outWidth / (double) outHeight;
                            int finalHeight = quoteFrame.getMeasuredHeight();
                            int finalWidth = (int) ((double) finalHeight * ratio);

                            Bitmap transformBitmap = Bitmap.createScaledBitmap(toTransform, finalWidth, finalHeight, false);
                            return transformBitmap;
                        } else {

                            int finalWidth = quoteFrame.getMeasuredWidth();
                            double ratio = (double) outHeight / (double) outWidth;
                            int finalHeight = (int) ((double) finalWidth * ratio);

                            Bitmap transformBitmap = Bitmap.createScaledBitmap(toTransform, finalWidth, finalHeight, false);
                            return transformBitmap;
                        }
                    }
                });

        Glide.with(hostActivity)
                .load(backgroundUri)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

                        quoteImage.setColorFilter(null);
                        isBackgroundColorMode = false;
                        touchFrame.setBackgroundColor(Color.WHITE);

                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

                        if (bitmapDrawable.getBitmap().getHeight() > bitmapDrawable.getBitmap().getWidth()) {

                            float imageWidth = bitmapDrawable.getBitmap().getWidth();
                            float imageHeight = bitmapDrawable.getBitmap().getHeight();

                            Log.e("ImageWidth>>>", "" + imageWidth);
                            Log.e("ImageHeight>>>", "" + imageHeight);

                            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                            quoteImage.setLayoutParams(imageParams);
                            tintView.setLayoutParams(imageParams);

                            RelativeLayout.LayoutParams quoteParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);
                            quoteParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            quoteParams.setMargins(60, 0, 60, 0);

                            quoteContainer.setLayoutParams(quoteParams);

                            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            frameParams.gravity = Gravity.CENTER;

                            quoteFrame.setLayoutParams(frameParams);
                            quoteImage.setImageBitmap(bitmapDrawable.getBitmap());

                            updateCanvasSizes();

                            // Hidden as soon as the layout is set, with no delay.
                            loadingLayout.setVisibility(View.GONE);

                        } else if (bitmapDrawable.getBitmap().getWidth() > bitmapDrawable.getBitmap().getHeight()) {

                            float imageWidth = bitmapDrawable.getBitmap().getWidth();
                            float imageHeight = bitmapDrawable.getBitmap().getHeight();

                            Log.e("ImageWidth>>>", "" + imageWidth);
                            Log.e("ImageHeight>>>", "" + imageHeight);

                            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                            quoteImage.setLayoutParams(imageParams);
                            tintView.setLayoutParams(imageParams);

                            RelativeLayout.LayoutParams quoteParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);
                            quoteParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            quoteParams.setMargins(60, 0, 60, 0);

                            quoteContainer.setLayoutParams(quoteParams);

                            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            frameParams.gravity = Gravity.CENTER;

                            quoteFrame.setLayoutParams(frameParams);
                            quoteImage.setImageBitmap(bitmapDrawable.getBitmap());

                            updateCanvasSizes();
                            loadingLayout.setVisibility(View.GONE);
                        } else {

                            float imageWidth = bitmapDrawable.getBitmap().getWidth();
                            float imageHeight = bitmapDrawable.getBitmap().getHeight();

                            Log.e("ImageWidth>>>", "" + imageWidth);
                            Log.e("ImageHeight>>>", "" + imageHeight);

                            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                            quoteImage.setLayoutParams(imageParams);
                            tintView.setLayoutParams(imageParams);

                            RelativeLayout.LayoutParams quoteParams = new RelativeLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);
                            quoteParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            quoteParams.setMargins(60, 0, 60, 0);

                            quoteContainer.setLayoutParams(quoteParams);

                            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)
                                    imageWidth, (int) imageHeight);

                            frameParams.gravity = Gravity.CENTER;

                            quoteFrame.setLayoutParams(frameParams);

                            updateCanvasSizes();

                            quoteImage.setImageBitmap(bitmapDrawable.getBitmap());

                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Horizontal list of background thumbnails. Tapping any position past 0 applies that image as
     * the background, and position 0 opens the color picker for a flat background.
     */
    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

        ArrayList<Integer> backgroundIds;
        int itemLayout;
        Activity context;

        public BackgroundAdapter(ArrayList<Integer> backgroundIds, int itemLayout, Activity context) {
            this.backgroundIds = backgroundIds;
            this.itemLayout = itemLayout;
            this.context = context;
        }

        @NonNull
        @Override
        public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            return new BackgroundViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BackgroundViewHolder holder, final int position) {

            // Thumbnails get 7-pixel rounded corners and skip both Glide caches.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(new RoundedCorners(7));

            Glide.with(context)
                    .load(backgroundIds.get(position))
                    .apply(options)
                    .into(holder.image);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (prefs.getBoolean("IsSound", true)) {
                        playSound(R.raw.button_tap);
                    }
                    // position is the value captured when this holder was bound.
                    if (position > 0) {
                        quoteImage.setColorFilter(null);
                        selectedBackground = backgroundIds.get(position);
                        isBackgroundColorMode = false;
                        applySampleBackground(backgroundIds.get(position));
                    } else {
                        // The flag is set before the picker opens so that onColorSelected treats
                        // the result as a background color. The picker starts at the last
                        // background color chosen.
                        isBackgroundColorMode = true;
                        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
                        ColorPickerDialog.Builder colorBuilder = ColorPickerDialog.newBuilder();
                        colorBuilder.setColor(currentColor);
                        colorBuilder.show((FragmentActivity) context);
                        colorPickerDialog.setColorPickerDialogListener(CreateQuoteActivity.this);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return backgroundIds.size();
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {

            ImageView image;

            public BackgroundViewHolder(@NonNull View view) {
                super(view);
                image = view.findViewById(R.id.iv_sample_background);
            }
        }
    }

    /**
     * Resizes the quote text by each event's scale factor. The factor is relative to the previous
     * event, so successive events compound. The author stays at half the quote size: a 64 px quote
     * with a factor of 1.1 gives 70.4 px and 35.2 px.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        float scaleFactor;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float quoteSize = quoteText.getTextSize();
            scaleFactor = detector.getScaleFactor();

            quoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteSize * scaleFactor);
            authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (quoteSize * scaleFactor) / 2);

            // The pixel sizes are truncated to int and stored in the static fields.
            quoteTextSize = (int) quoteText.getTextSize();
            authorTextSize = (int) authorText.getTextSize();

            hasEdits = true;
            saveButton.setImageResource(R.drawable.ic_file_download);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true from onScaleBegin lets the detector go on delivering onScale for this
            // gesture.
            scaleFactor = 1.0f;
            return true;
        }
    }

    /**
     * Shows a bottom dialog with two buttons painted in the current text and shadow colors. Each
     * button sets the routing flags, opens the color picker at the matching color, and closes this
     * dialog. The pick is applied in onColorSelected.
     */
    public void showTextColorPicker() {

        colorDialog = new Dialog(hostActivity, R.style.MY_DIALOG);
        Window window = colorDialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        colorDialog.setCancelable(true);
        colorDialog.setCanceledOnTouchOutside(true);
        colorDialog.getWindow().setGravity(Gravity.BOTTOM);
        // requestFeature is called before setContentView, as Android requires.
        colorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        colorDialog.setContentView(R.layout.layout_text_color_picker);
        colorDialog.show();

        textColorButton = colorDialog.findViewById(R.id.btn_text_color_picker);
        shadowColorButton = colorDialog.findViewById(R.id.btn_text_shadow_color_picker);

        textColorButton.setBackgroundColor(textColor);
        shadowColorButton.setBackgroundColor(shadowColor);

        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }

                // Background mode is cleared so that a text or shadow choice is not applied to the
                // background.
                isEditingTextColor = true;
                isBackgroundColorMode = false;

                ColorPickerDialog.Builder colorBuilder = ColorPickerDialog.newBuilder();
                colorBuilder.setColor(textColor);
                // The picker is shown through the host as a FragmentActivity, which this
                // AppCompatActivity is.
                colorBuilder.show((FragmentActivity) hostActivity);

                colorDialog.dismiss();
            }
        });

        shadowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }

                isEditingTextColor = false;
                isBackgroundColorMode = false;

                ColorPickerDialog.Builder colorBuilder = ColorPickerDialog.newBuilder();
                colorBuilder.setColor(shadowColor);
                colorBuilder.show((FragmentActivity) hostActivity);

                colorDialog.dismiss();
            }
        });
    }

    /**
     * Opens the font style dialog, which runs its own controls.
     */
    public void showFontSizeDialog() {
        fontSizeDialog = new FontStyleDialogFragment();
        fontSizeDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Resets the image, tint, container and frame to MATCH_PARENT so the frame measures to the
     * full area. The load is then posted so it runs after that layout pass and the transformation
     * reads the new size. The loading layer shows until the load finishes or fails.
     */
    public void applySampleBackground(int backgroundRes) {

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        quoteImage.setLayoutParams(imageParams);
        tintView.setLayoutParams(imageParams);
        // The container is set here without the 60-pixel margins, which return when the image
        // loads.
        quoteContainer.setLayoutParams(imageParams);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        frameParams.gravity = Gravity.CENTER;

        quoteFrame.setLayoutParams(frameParams);

        loadingLayout.setVisibility(View.VISIBLE);

        quoteFrame.post(new Runnable() {
            @Override
            public void run() {
                loadBackgroundResource(backgroundRes);
            }
        });
    }

    /**
     * Follows the same sequence as applySampleBackground, for the URI of a cropped gallery image.
     */
    public void applyGalleryBackground(final Uri backgroundUri) {

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        quoteImage.setLayoutParams(imageParams);
        tintView.setLayoutParams(imageParams);
        quoteContainer.setLayoutParams(imageParams);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        frameParams.gravity = Gravity.CENTER;

        quoteFrame.setLayoutParams(frameParams);

        loadingLayout.setVisibility(View.VISIBLE);

        quoteFrame.post(new Runnable() {
            @Override
            public void run() {
                loadBackgroundUri(backgroundUri);
            }
        });
    }

    /**
     * Opens a bottom dialog with a seek bar from 0 to 10. Each step darkens the picture by
     * tintStep alpha, so step 4 gives alpha 100 of 255 and step 10 gives 250.
     */
    public void showTintDialog() {

        LayoutInflater inflater = (LayoutInflater)
                hostActivity.getSystemService(LAYOUT_INFLATER_SERVICE);

        View tintLayout = inflater.inflate(R.layout.layout_quote_tint, null);

        tintDialog = new Dialog(hostActivity, R.style.MY_DIALOG);
        Window window = tintDialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tintDialog.setCancelable(true);
        tintDialog.setCanceledOnTouchOutside(true);
        tintDialog.getWindow().setGravity(Gravity.BOTTOM);
        tintDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        tintDialog.setContentView(tintLayout);
        tintDialog.show();

        // Kept in a field so that choosing a flat background color can reset it.
        tintSeekBar = tintDialog.findViewById(R.id.sb_quote_tint);
        // Progress is restored before the listener is attached, so reopening the dialog does not
        // count as an edit.
        tintSeekBar.setProgress(tintProgress);
        tintSeekBar.setMax(10);
        tintSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                tintProgress = progress;
                // Black with varying alpha only darkens the image and keeps its hue.
                tintView.setBackgroundColor(Color.argb(tintStep * progress, 0, 0, 0));
                hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Adds a one-time pre-draw listener that removes itself and copies the container and image
     * measured sizes into the static fields. Returning true lets the frame draw.
     */
    public void updateCanvasSizes() {
        quoteImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        quoteImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        lastMeasuredWidth = quoteContainer.getMeasuredWidth();
                        imageViewWidth = quoteImage.getMeasuredWidth();
                        lastMeasuredHeight = quoteContainer.getMeasuredHeight();
                        return true;
                    }
                });
    }

    /**
     * Clearing the text flag on dismiss means a text-color choice lasts for one picker session
     * only.
     */
    @Override
    public void onDialogDismissed(int dialogId) { isEditingTextColor = false; }

    /**
     * Applies the picked color to the background, the text or the shadow, depending on the flags.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {

        saveButton.setImageResource(R.drawable.ic_file_download);

        // Flat background: the full-size image is painted in the color, the container keeps
        // 60-pixel side margins, the frame gets a 30-pixel bottom margin, and the tint is cleared
        // and its seek bar reset.
        if (isBackgroundColorMode) {

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            currentColor = color;

            quoteImage.setLayoutParams(imageParams);
            tintView.setLayoutParams(imageParams);
            // ImageView.setColorFilter with an int uses SRC_ATOP, so every visible pixel of the
            // image takes the color.
            quoteImage.setColorFilter(color);

            RelativeLayout.LayoutParams quoteParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            quoteParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            quoteParams.setMargins(60, 0, 60, 0);

            quoteContainer.setLayoutParams(quoteParams);

            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            frameParams.gravity = Gravity.CENTER;
            frameParams.setMargins(0, 0, 0, 30);

            quoteFrame.setLayoutParams(frameParams);

            tintView.setBackgroundColor(Color.argb(0, 0, 0, 0));

            if (tintSeekBar != null) {
                tintSeekBar.setProgress(0);
            }

            updateCanvasSizes();

            // Background mode stays on, so the next pick is also treated as a background color
            // unless a text or shadow button clears the flag.
            isBackgroundColorMode = true;

        } else if (isEditingTextColor) {
            // The quote and author always share one text color.
            quoteText.setTextColor(color);
            authorText.setTextColor(color);
            isEditingTextColor = false;
            textColor = color;
            textColorButton.setBackgroundColor(color);
        } else {
            // Radius and offsets come from FontShadowFragment; only the color changes here. This
            // branch uses shadowColorButton, which showTextColorPicker assigns.
            quoteText.setShadowLayer(FontShadowFragment.blurRadius, FontShadowFragment.shadowOffsetX, FontShadowFragment.shadowOffsetY, color);
            authorText.setShadowLayer(FontShadowFragment.blurRadius, FontShadowFragment.shadowOffsetX, FontShadowFragment.shadowOffsetY, color);
            shadowColor = color;
            shadowColorButton.setBackgroundColor(color);
        }
    }

    /**
     * Request code 1 (gallery) starts a crop of the picked image, and UCrop.REQUEST_CROP applies
     * the cropped file as the background. A UCrop error result is logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final Uri resultUri;

        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {

                // A result with no URI shows a toast instead of starting a crop.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    Log.e("GalleryImagePath>>>", selectedImage.getPath());
                    startCrop(selectedImage);
                } else {
                    Toast.makeText(CreateQuoteActivity.this, "Can't get image!", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The crop output replaces any flat color and goes through the same
                // reset-then-load path as the bundled images.
                resultUri = UCrop.getOutput(data);
                quoteImage.setColorFilter(null);
                isBackgroundColorMode = false;
                applyGalleryBackground(resultUri);
            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            Log.e("UCorpEroor>>>", UCrop.getError(data).getMessage());
        }
    }

    /**
     * Binds the views, loads the first bundled background, builds the background list and wires
     * each tool button. hostActivity is set first because the helpers use it as their context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_quote);

        hostActivity = this;
        prefs = getSharedPreferences("MP", MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar_create_quote);
        backButton = toolbar.findViewById(R.id.ib_back);
        quoteImage = findViewById(R.id.iv_create_quote);
        saveButton = toolbar.findViewById(R.id.iv_save_created_quote);
        shareButton = toolbar.findViewById(R.id.iv_share_created_quote);
        samplesList = findViewById(R.id.rv_sample_images);
        quoteText = findViewById(R.id.tv_create_quote_text);
        authorText = findViewById(R.id.tv_create_quote_by);
        quoteFrame = findViewById(R.id.frame_create_quote);
        loadingLayout = findViewById(R.id.ll_loading);
        quoteContainer = findViewById(R.id.ll_quote_frame);
        touchFrame = findViewById(R.id.touchable_frame_create_quote);
        tintView = findViewById(R.id.quote_tint_view);

        editLayout = findViewById(R.id.ll_edit_quote);
        galleryLayout = findViewById(R.id.ll_gallery_image);
        fontAdjustLayout = findViewById(R.id.ll_font_adjust_quote);
        textColorLayout = findViewById(R.id.ll_text_colors);
        tintLayout = findViewById(R.id.ll_quote_tint);

        // Starts with the first image background, which is position 1 in the list.
        applySampleBackground(R.drawable.nirmal1);

        samplesList.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));

        backgroundAdapter = new BackgroundAdapter(loadBackgroundIds(),
                R.layout.layout_sample_backgound, hostActivity);
        samplesList.setAdapter(backgroundAdapter);

        // The whole frame, not just the text, receives touches, so a drag may start anywhere on
        // the picture.
        quoteFrame.setOnTouchListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveQuoteImage(quoteFrame);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareQuoteImage(quoteFrame);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                showEditQuoteDialog();
            }
        });

        fontAdjustLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                showFontSizeDialog();
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                openGallery();
            }
        });

        textColorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                showTextColorPicker();
            }
        });

        tintLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (prefs.getBoolean("IsSound", true)) {
                    playSound(R.raw.button_tap);
                }
                showTintDialog();
            }
        });

        scaleDetector = new ScaleGestureDetector(hostActivity, new ScaleListener());

        // The pixel sizes that the layout gave the text views become the starting sizes.
        quoteTextSize = (int) quoteText.getTextSize();
        authorTextSize = (int) authorText.getTextSize();

        fontAdapter = new FontTypeAdapter(loadFonts(),
                R.layout.layout_font_types, hostActivity);

        // The adapter's static selection is reset and seeded with the saved font position, or 13
        // when none is saved.
        FontTypeAdapter.selectedPositions.clear();

        if (!FontTypeAdapter.selectedPositions.contains(prefs.getInt("FontID", 13))) {
            FontTypeAdapter.selectedPositions.add(prefs.getInt("FontID", 13));
        }
    }

    /**
     * Closes any dialogs still showing and unregisters the edit dialog's receiver. The color
     * dialog is checked only when the edit dialog is not showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (quoteEditDialog != null && quoteEditDialog.isShowing()) {
            quoteEditDialog.dismiss();
        } else {
            if (colorDialog != null && colorDialog.isShowing()) {
                colorDialog.dismiss();
            }
        }
        if (tintDialog != null && tintDialog.isShowing()) {
            tintDialog.dismiss();
        }
        if (receiverRegistered) {
            try {
                // Failure to unregister is logged, not thrown.
                unregisterReceiver(textReceiver);
            } catch (Exception e) {
                Log.e("BroadcastReciver>>>", e.getMessage());
            }
        }
    }

    SeekBar tintSeekBar;

    /**
     * A grant under code 111 only shows a toast, so save must be tapped again to write the
     * picture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 111 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(hostActivity, "Permission Granted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every event goes to the scale detector first, so pinches resize the text while the switch
     * below handles dragging and taps. touchState holds the last action seen. It is static, and
     * it starts as ACTION_UP, so the first touch after the class loads arms the double-tap flag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event, including the ones the switch returns early for.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a second tap within 250 ms of the previous one opens the editor
                if (touchState == MotionEvent.ACTION_UP) {
                    if (touchTapPending) {
                        showEditQuoteDialog();
                    }
                    touchTapPending = true;
                    // Each new tap posts its own reset, 250 ms after that tap began.
                    touchHandler = new Handler();
                    touchHandler.postDelayed(new Runnable() {
                        public void run() {
                            touchTapPending = false;
                        }
                    }, 250);
                }
                // Example: with the container at X 100 and the finger at raw X 300, the offset is
                // -200, so when the finger reaches 350 the container moves to 150.
                dragOffsetX = quoteContainer.getX() - event.getRawX();
                dragOffsetY = quoteContainer.getY() - event.getRawY();
                touchState = MotionEvent.ACTION_DOWN;
                break;
            // A second finger marks the gesture as a pinch. Moves are then ignored until an
            // ACTION_UP and a new ACTION_DOWN arrive.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = MotionEvent.ACTION_POINTER_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == MotionEvent.ACTION_POINTER_DOWN) {
                    // Returning here skips the save-icon update at the end; the scale listener
                    // updates the icon itself.
                    return true;
                }
                quoteContainer.setY(event.getRawY() + dragOffsetY);
                quoteContainer.setX(event.getRawX() + dragOffsetX);
                touchState = MotionEvent.ACTION_MOVE;
                break;
            case MotionEvent.ACTION_UP:
                touchState = MotionEvent.ACTION_UP;
                break;
            // Other actions, such as one finger lifting while another stays down or a cancel, are
            // not consumed and leave touchState unchanged.
            default:
                return false;
        }
        // Each handled action marks the picture as changed in the toolbar.
        saveButton.setImageResource(R.drawable.ic_file_download);
        return true;
    }
}
