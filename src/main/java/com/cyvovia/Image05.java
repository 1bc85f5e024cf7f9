/*
 * Builds a 500×380 greeting image from bundled drawables, a weekday badge and the user's typed
 * text, shows it, and lets the user save it to the shared image collection or share it through
 * another app. After a two-second loading screen, onCreate reveals the content, makes this
 * activity the click listener of its nine buttons and renders a first preview. Each of the five
 * paint buttons picks one drawable that drawImage uses as both overlay and frame, then redraws
 * everything with the text. The bitmaps, canvas and canvasBitmap are shared fields, and
 * canvasBitmap always holds whatever was drawn last, so save and send write the latest preview.
 * The weekday and the timestamp used for file names are fixed when the activity instance is
 * created.
 */
package com.cyvovia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import checks.NullChecks;

public final class Image05 extends Activity implements View.OnClickListener {

    /**
     * imageView and editText are assigned only in the timer's onFinish, so they are null until the
     * loading screen ends.
     */
    public ImageView imageView;
    public LinearLayout layoutContent, layoutLoading;
    public EditText editText;

    public Paint paint;
    public Canvas canvas;
    /**
     * canvasBitmap is the composed result read by save and send; after a paint button,
     * selectedBitmap is just another reference to the same bitmap.
     */
    public Bitmap backgroundBitmap, titleBitmap, starBitmap, dayBitmap, overlayBitmap, frameBitmap,
            selectedBitmap, canvasBitmap;

    public String text;

    /**
     * Calendar.DAY_OF_WEEK, from SUNDAY (1) to SATURDAY (7), read once in the constructor; the
     * badge does not change if the activity stays open past midnight.
     */
    public final Integer day;
    /**
     * Formatted once per instance, so every save and send from the same screen uses the same name,
     * and a second send overwrites the same file in the images folder.
     */
    public final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()),
            fileName = timestamp + ".jpg";

    public Image05() {
        Calendar calendar = Calendar.getInstance();
        day = (calendar != null) ? calendar.get(Calendar.DAY_OF_WEEK) : null;
    }

    /**
     * Rebuilds canvasBitmap from scratch in a fixed layer order, each later draw covering earlier
     * ones: background, overlay, frame, title, star, weekday badge, then the text. It needs
     * editText, which exists only after the loading timer, and overlayBitmap and frameBitmap,
     * which only the paint buttons set before calling it.
     */
    public final void drawImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img05);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star05);
        text = editText.getText().toString();

        // A new bitmap on each call, so the image currently on screen is not painted over; the
        // ImageView switches only when the caller sets the new one.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        loadDayBitmap();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        NullChecks.checkNotNull(canvasBitmap);
        canvas = new Canvas(canvasBitmap);

        NullChecks.checkNotNull(backgroundBitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0,  paint);
         // The overlay is drawn 40 px above the top edge, so its first 40 rows fall outside the
         // canvas.
         if (canvas != null) { NullChecks.checkNotNull(overlayBitmap); canvas.drawBitmap(overlayBitmap, 0, -40,
                 paint);
         }

        // At x=400 only the frame's leftmost 100 px fit inside the 500 px wide canvas.
        if (canvas != null) { NullChecks.checkNotNull(frameBitmap); canvas.drawBitmap(frameBitmap, 400, -10, paint); }
        if (canvas != null) { NullChecks.checkNotNull(titleBitmap); canvas.drawBitmap(titleBitmap, 0, 0, paint); }
        if (canvas != null) { NullChecks.checkNotNull(starBitmap); canvas.drawBitmap(starBitmap, 320, 0, paint); }
        // Same badge position as in the first preview, so the badge stays in place when a paint
        // button redraws.
        if (canvas != null) { NullChecks.checkNotNull(dayBitmap); canvas.drawBitmap(dayBitmap, 355, 55, paint); }

        text = editText.getText().toString();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35);
        textPaint.setColor(Color.WHITE);

        // Radius 1 shadow shifted 1 px right and 1 px up; the 1 px stroke added to the fill
        // thickens the white glyphs.
        textPaint.setShadowLayer(1, 1, -1, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);

        NullChecks.checkNotNull(text);
        // Wraps the text to 480 px and centres each line within that width; because the layout
        // starts at x=0, lines centre on x=240, not on the canvas middle at 250.
        Layout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0f, 1.0f).setIncludePad(false).build();

        NullChecks.checkNotNull(canvas);
        canvas.save();
        NullChecks.checkNotNull(canvas);
        NullChecks.checkNotNull(canvas);
        // Moves the origin down so the last line rests on the bottom edge: for a layout 82 px
        // tall, drawing starts at y = 380 - 82 = 298. Text taller than 380 px starts above the top
        // and loses its first lines.
        canvas.translate(0, canvas.getHeight() - staticLayout.getHeight() - 0);
        staticLayout.draw(canvas);
    }

    // Picks the weekday badge; leaves the previous one when the day is unknown.
    public final void loadDayBitmap() {
        // Checking day for null first keeps the Integer from being unboxed while null; the seven
        // branches cover every DAY_OF_WEEK value.
        if (day != null && day == Calendar.SUNDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        } else if (day != null && day == Calendar.MONDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        } else if (day != null && day == Calendar.TUESDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        } else if (day != null && day == Calendar.WEDNESDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        } else if (day != null && day == Calendar.THURSDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        } else if (day != null && day == Calendar.FRIDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (day != null && day == Calendar.SATURDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up here and in onFinish must exist in this layout.
        setContentView(R.layout.image01);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutContent = findViewById(R.id.layoutContent);
        NullChecks.checkNotNull(layoutContent);
        // Hidden rather than gone, so the content keeps its space while the loading view is shown.
        layoutContent.setVisibility(View.INVISIBLE);

        // Total time and tick interval are both 2000 ms, so onTick has nothing to do and onFinish
        // swaps the loading view for the content after about two seconds, on the main thread.
        CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long l) { }

            @Override
            public void onFinish() {
                NullChecks.checkNotNull(layoutLoading);
                layoutLoading.setVisibility(LinearLayout.GONE);
                NullChecks.checkNotNull(layoutContent);
                layoutContent.setVisibility(LinearLayout.VISIBLE);

                imageView = findViewById(R.id.getDay);
                editText = findViewById(R.id.editText);

                Button buttonPaint1 = findViewById(R.id.paint1);
                NullChecks.checkNotNull(buttonPaint1);
                // Every button shares onClick, which tells them apart by view id.
                buttonPaint1.setOnClickListener(Image05.this);

                Button buttonPaint2 = findViewById(R.id.paint2);
                NullChecks.checkNotNull(buttonPaint2);
                buttonPaint2.setOnClickListener(Image05.this);

                Button buttonPaint3 = findViewById(R.id.paint3);
                NullChecks.checkNotNull(buttonPaint3);
                buttonPaint3.setOnClickListener(Image05.this);

                Button buttonPaint4 = findViewById(R.id.paint4);
                NullChecks.checkNotNull(buttonPaint4);
                buttonPaint4.setOnClickListener(Image05.this);

                Button buttonPaint5 = findViewById(R.id.paint5);
                NullChecks.checkNotNull(buttonPaint5);
                buttonPaint5.setOnClickListener(Image05.this);

                ImageButton menuImages = findViewById(R.id.icMenu);
                NullChecks.checkNotNull(menuImages);
                menuImages.setOnClickListener(Image05.this);

                ImageButton camImages = findViewById(R.id.getCam);
                NullChecks.checkNotNull(camImages);
                camImages.setOnClickListener(Image05.this);

                ImageButton saveImages = findViewById(R.id.saveImage);
                NullChecks.checkNotNull(saveImages);
                saveImages.setOnClickListener(Image05.this);

                ImageButton sendImages = findViewById(R.id.sendImage);
                NullChecks.checkNotNull(sendImages);
                sendImages.setOnClickListener(Image05.this);

                // First preview: background, title, star and weekday badge, without frame or text
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img05);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star05);
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                loadDayBitmap();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                NullChecks.checkNotNull(canvasBitmap);
                canvas = new Canvas(canvasBitmap);
                NullChecks.checkNotNull(backgroundBitmap);
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                if (canvas != null) { NullChecks.checkNotNull(titleBitmap); canvas.drawBitmap(titleBitmap, 0, 0, paint); }
                if (canvas != null) { NullChecks.checkNotNull(starBitmap); canvas.drawBitmap(starBitmap, 320, 0, paint); }
                if (canvas != null) { NullChecks.checkNotNull(dayBitmap); canvas.drawBitmap(dayBitmap, 355, 55, paint); }
                // canvasBitmap is set even if the ImageView is missing, so save and send work on
                // this preview before any paint button is pressed.
                if (imageView != null) {
                    imageView.setImageBitmap(canvasBitmap);
                }
            }
        }.start();
    }

    public File imagesDir, imageFile;
    public Uri imageUri;
    @Override
    public void onClick(View v) {
        NullChecks.checkNotNullParameter(v, "v");
        // Each paint branch sets the same drawable as both overlay and frame, then redraws; only
        // the resource differs between the five branches.
        if (v.getId() == R.id.paint1) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            drawImage();
            selectedBitmap = canvasBitmap;
            NullChecks.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
        } else if (v.getId() == R.id.paint2) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            drawImage();
            selectedBitmap = canvasBitmap;
            NullChecks.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
        } else if (v.getId() == R.id.paint3) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            drawImage();
            selectedBitmap = canvasBitmap;
            NullChecks.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
        } else if (v.getId() == R.id.paint4) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            drawImage();
            selectedBitmap = canvasBitmap;
            NullChecks.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
        } else if (v.getId() == R.id.paint5) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            drawImage();
            selectedBitmap = canvasBitmap;
            NullChecks.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
        }

        else if (v.getId() == R.id.icMenu) {
            // Menu and camera buttons only start other activities; this one stays underneath on
            // the back stack.
            startActivity(new Intent(Image05.this, MenuImages.class));
        }

        else if (v.getId() == R.id.getCam) {
            startActivity(new Intent(Image05.this, CamCapture.class));
        }

        else if (v.getId() == R.id.saveImage) {
            // Saves canvasBitmap as a JPEG at quality 90; the success toast is built now but shown
            // only after the stream closes, and any exception shows the failure toast instead.
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            NullChecks.checkNotNullValue(contentResolver, "getContentResolver(...)");
            Toast toast = Toast.makeText(getApplicationContext(), getResources()
                    .getString(R.string.saveImage), Toast.LENGTH_SHORT);

            try {
                OutputStream outputStream;
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 29 RELATIVE_PATH places the image under Pictures; the older branch
                // omits it, so MediaStore uses its default location.
                if (sdkInt >= Build.VERSION_CODES.Q) {
                    // Display name is the savedImage string, an underscore and the timestamp name,
                    // giving prefix_yyyyMMdd_HHmmss.jpg.
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                            getResources().getString(R.string.savedImage)
                            +"_"+ fileName);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES);
                    // This Uri is a local variable, so the imageUri field reused by the send
                    // branch stays unchanged.
                    Uri imageUri = contentResolver.insert(MediaStore.
                            Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    NullChecks.checkNotNull(imageUri);
                    outputStream = contentResolver.openOutputStream(imageUri);
                    NullChecks.checkNotNull(outputStream);
                        if (canvasBitmap != null) {
                            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }
                } else {
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                            getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    Uri imageUri = contentResolver.insert(MediaStore.
                            Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    NullChecks.checkNotNull(imageUri);
                    outputStream = contentResolver.openOutputStream(imageUri);
                    NullChecks.checkNotNull(outputStream);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                }
                // Closing flushes the JPEG bytes to the provider before the success toast appears.
                outputStream.close();
                toast.show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources()
                        .getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.sendImage) {
            // If the folder cannot be created, a previously shared image is sent again
            writeFile:
            try {
                // Writes to app-private storage under files/images; the file provider can only
                // hand out a URI if its configured paths cover this folder.
                imagesDir = new File(getFilesDir(), "images");
                if (!imagesDir.exists()) {
                    File file = imagesDir;
                    NullChecks.checkNotNull(file);
                    if (!file.mkdirs())
                        break writeFile;
                }
                // The leading slash lets the concatenation below form imagesDir/timestamp.jpg; new
                // File(imagesDir, path) resolves to the same file.
                String path = "/" + timestamp + ".jpg";
                FileOutputStream fileOutputStream = new FileOutputStream(imagesDir + path);
                if (canvasBitmap != null) {
                    canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                }
                fileOutputStream.close();
                imageFile = new File(imagesDir, path);
                // Authority must match the FileProvider declared for this package name.
                String authority = getPackageName() + ".fileprovider";
                File file = imageFile;
                NullChecks.checkNotNull(file);
                imageUri = FileProvider.getUriForFile(this, authority, file);
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the URI is cleared, so the early return below skips sharing.
                imageUri = null;
            }
            // Also stops when no image was ever written, since the field starts null and the
            // mkdirs failure path keeps whatever value it held.
            if (imageUri == null)
                return;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // setType clears the data set two lines above, so receivers get the image through
            // EXTRA_STREAM and the ClipData.
            intent.setType("image/*");
            intent.putExtra(
                    Intent.EXTRA_TITLE,
                    getResources()
                            .getString(R.string.app_title));
            // Putting the URI in ClipData lets the grant flags below apply to it, giving the
            // chosen app temporary read and write access.
            intent.setClipData(ClipData.newRawUri("", imageUri));
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Wrapping in a chooser titled with app_title makes the user pick the target app on
            // each send.
            Intent sendImage = Intent.createChooser(intent, getResources()
                    .getString(R.string.app_title));
            startActivity(sendImage);
        }
    }
}
