/*
 * Builds a 500 by 380 poster bitmap from drawable layers, a weekday badge and the text typed by
 * the user, shows it, and saves it to the device gallery or shares it with another app. After a
 * two-second loading screen, onCreate's timer reveals the content, binds the controls to onClick
 * and draws a first poster of background, title, star and badge only. Each of the five style
 * buttons sets the overlay and side layers and calls renderPoster, which redraws every layer onto
 * a fresh canvasBitmap. Save and share then compress whatever canvasBitmap holds at that moment.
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

/**
 * Acts as its own click listener, so one onClick switch on view ids serves all nine controls.
 */
public final class Image09 extends Activity implements View.OnClickListener {
    /**
     * Poster layers: overlay and side come from the chosen style button, the rest from fixed
     * drawables; canvasBitmap is the composed result that save and share read, and displayBitmap
     * references it after a style click.
     */
    public Bitmap backgroundBitmap, titleBitmap, starBitmap, dayBitmap, sideBitmap, overlayBitmap,
            canvasBitmap, displayBitmap;
    public Canvas canvas;
    public ImageView imageView;
    public EditText editText;
    public Paint paint;
    /**
     * Calendar weekday number (1 to 7), captured once when the activity object is constructed, so
     * the badge does not change if the activity stays open past midnight.
     */
    public final Integer dayOfWeek;
    public String text;
    public LinearLayout loadingLayout, contentLayout;
    /**
     * Set once per instance, so every save and share from this activity uses the same name.
     */
    public final String timeStamp, fileName;
    public File imagesDir, imageFile;
    public Uri fileUri;

    public Image09() {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar != null ? Integer.valueOf(calendar.get(Calendar.DAY_OF_WEEK)) : null;
        // The pattern gives 8 date digits, an underscore and 6 time digits, so fileName is a
        // 15-character stamp plus ".jpg".
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        timeStamp = formatter.format(new Date());
        fileName = timeStamp.concat(".jpg");
    }

    /**
     * Recomposes the whole poster from scratch: it decodes the fixed layers again, reloads the
     * weekday badge and paints the layers in order, each later one covering the earlier, then lays
     * the user text along the bottom. overlayBitmap and sideBitmap must already be set, which
     * onClick does just before calling it. editText must also be bound, which happens in
     * onCreate's timer before any click listener exists.
     */
    public final void renderPoster() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img09);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star04);
        text = editText.getText().toString();
        // A new bitmap on each call means the previous poster is not painted over; the caller then
        // points displayBitmap at this one.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        loadDayBitmap();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap bmp = canvasBitmap;
        NullChecks.checkNotNull(bmp);
        canvas = new Canvas(bmp);
        bmp = backgroundBitmap;
        NullChecks.checkNotNull(bmp);
        canvas.drawBitmap(bmp, 0, 0, paint);
        if (canvas != null) {
            bmp = overlayBitmap;
            NullChecks.checkNotNull(bmp);
            // Shifted 40 px up, so the overlay's top 40 rows fall outside the canvas.
            canvas.drawBitmap(bmp, 0, -40, paint);
        }
        if (canvas != null) {
            bmp = sideBitmap;
            NullChecks.checkNotNull(bmp);
            // The side layer starts at x=400, leaving it the last 100 px of the 500-wide canvas.
            canvas.drawBitmap(bmp, 400, -10, paint);
        }
        if (canvas != null) {
            bmp = titleBitmap;
            NullChecks.checkNotNull(bmp);
            canvas.drawBitmap(bmp, 0, 0, paint);
        }
        if (canvas != null) {
            bmp = starBitmap;
            NullChecks.checkNotNull(bmp);
            canvas.drawBitmap(bmp, 320, 0, paint);
        }
        if (canvas != null) {
            bmp = dayBitmap;
            NullChecks.checkNotNull(bmp);
            // Drawn after the title and star, so the badge covers them wherever they overlap.
            canvas.drawBitmap(bmp, 355, 55, paint);
        }

        text = editText.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);
        NullChecks.checkNotNull(text);
        // Wraps the text to 480 px and centers each line within that width. Because the width
        // starts at x=0, lines center on x=240 rather than on the canvas middle at 250.
        final Layout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1).setIncludePad(false).build();
        Canvas canvas1 = canvas;
        NullChecks.checkNotNull(canvas1);
        canvas1.save();
        canvas1 = canvas;
        NullChecks.checkNotNull(canvas1);
        NullChecks.checkNotNull(canvas);
        // Moves the origin down so the layout's bottom meets the canvas bottom. For example, a
        // layout 80 px tall is drawn from y = 380 - 80 = 300. Text taller than 380 px gives a
        // negative offset, and its first lines are cut off at the top.
        canvas1.translate(0, canvas.getHeight() - staticLayout.getHeight() - 0);
        staticLayout.draw(canvas);
    }

    // Picks the weekday badge, 1 being Sunday and 7 Saturday.
    public final void loadDayBitmap() {
        // Each branch returns once a badge is decoded; a value outside 1 to 7 leaves dayBitmap
        // unchanged.
        if (dayOfWeek != null && dayOfWeek == 1) { dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom); return; }
        if (dayOfWeek != null && dayOfWeek == 2) { dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg); return; }
        if (dayOfWeek != null && dayOfWeek == 3) { dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter); return; }
        if (dayOfWeek != null && dayOfWeek == 4) { dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua); return; }
        if (dayOfWeek != null && dayOfWeek == 5) { dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui); return; }
        if (dayOfWeek != null && dayOfWeek == 6) { dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex); return; }
        if (dayOfWeek != null && dayOfWeek == 7) { dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    @Override
    public void onClick(View view) {
        NullChecks.checkNotNullParameter(view, "v");
        Intent intent;
        final int id = view.getId();
        // Menu and camera only choose a target activity and fall through to the shared
        // startActivity at the end. Style, save and a failed share return before reaching it.
        if (id == R.id.icMenu) {
            intent = new Intent(this, MenuImages.class);
        } else if (id == R.id.getCam) {
            intent = new Intent(this, CamCapture.class);
        } else if (id == R.id.paint1) {
            // The same drawable serves as both overlay and side layer; the style buttons differ
            // only in which drawable they load.
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            renderPoster();
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
            return;
        } else if (id == R.id.paint2) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            renderPoster();
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
            return;
        } else if (id == R.id.paint3) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            renderPoster();
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
            return;
        } else if (id == R.id.paint4) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            renderPoster();
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
            return;
        } else {
            if (id == R.id.paint5) {
                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
                sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
                renderPoster();
                displayBitmap = canvasBitmap;
                imageView.setImageBitmap(displayBitmap);
                return;
            }
            // Writes canvasBitmap as a JPEG at quality 90 into the shared image collection, named
            // with the savedImage string, an underscore and fileName. From Android 10 (Q) on,
            // RELATIVE_PATH places the entry in Pictures; earlier versions let the media store
            // pick the folder. Any exception while inserting, opening or writing shows the
            // nosaveImage toast instead.
            if (id == R.id.saveImage) {
                final ContentValues values = new ContentValues();
                final ContentResolver resolver = getContentResolver();
                NullChecks.checkNotNullValue(resolver, "getContentResolver(...)");
                // Built up front but shown only after the stream closes, so the success message
                // does not appear when a step throws.
                final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        NullChecks.checkNotNull(uri);
                        final OutputStream outputStream = resolver.openOutputStream(uri);
                        NullChecks.checkNotNull(outputStream);
                        Bitmap bmp = canvasBitmap;
                        if (bmp != null) { bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream); }
                        outputStream.close();
                        toast.show();
                    } else {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        NullChecks.checkNotNull(uri);
                        final OutputStream outputStream = resolver.openOutputStream(uri);
                        NullChecks.checkNotNull(outputStream);
                        if (canvasBitmap != null) { canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream); }
                        outputStream.close();
                        toast.show();
                    }
                } catch (final Exception ignored) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (id != R.id.sendImage) return;

            // Writes the poster to app-private storage under files/images and exposes it through
            // FileProvider, because other apps cannot read that directory directly. The authority
            // is the package name plus ".fileprovider". It must match a provider declared in the
            // app manifest whose paths cover this directory.
            try {
                imagesDir = new File(getFilesDir(), "images");
                // mkdirs returns false on failure. In that case no file is written, and fileUri
                // keeps the value from an earlier share, or null on the first one.
                boolean dirReady = true;
                if (!imagesDir.exists()) {
                    final File file = imagesDir;
                    NullChecks.checkNotNull(file);
                    dirReady = file.mkdirs();
                }

                if (dirReady) {
                    // The leading slash lets string concatenation with imagesDir form the full
                    // path. The name repeats on each share, so a later share overwrites the
                    // earlier file.
                    final String fileName = "/" + timeStamp + ".jpg";
                    final OutputStream outputStream = new FileOutputStream(imagesDir + fileName);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();

                    imageFile = new File(imagesDir, fileName);
                    final String authority = getPackageName() + ".fileprovider";
                    NullChecks.checkNotNull(imageFile);

                    fileUri = FileProvider.getUriForFile(this, authority, imageFile);
                }
            } catch (final IOException e) {
                e.printStackTrace();
                // A write failure clears fileUri so the check below stops the share.
                fileUri = null;
            }

            if (fileUri == null) return;

            final Intent intent2 = new Intent(Intent.ACTION_SEND);

            intent2.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent2.setDataAndType(fileUri, getContentResolver().getType(fileUri));
            intent2.putExtra(Intent.EXTRA_STREAM, fileUri);
            // setType clears the data set two lines up, so the image reaches the receiving app
            // through EXTRA_STREAM and the ClipData, to which the grant flags below apply.
            intent2.setType("image/*");
            intent2.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            intent2.setClipData(ClipData.newRawUri("", fileUri));
            // Grants the receiving app temporary access to the content URI; without it, that app
            // cannot open the FileProvider URI.
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Wrapped in a chooser so the user picks the target app each time; the shared
            // startActivity below starts it.
            intent = Intent.createChooser(intent2, getResources().getString(R.string.app_title));
        }

        startActivity(intent);
    }

    /**
     * Shows the loading layout for two seconds. View lookup, listener binding and the first
     * drawing all happen afterwards, in the timer's onFinish.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);
        final LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        NullChecks.checkNotNull(contentLayout);
        // INVISIBLE rather than GONE, so the content keeps its space in the layout while hidden.
        contentLayout.setVisibility(View.INVISIBLE);
        // A single 2000 ms interval; onTick is left empty and only onFinish does work.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                View layout = loadingLayout;
                NullChecks.checkNotNull(layout);
                layout.setVisibility(View.GONE);
                layout = contentLayout;
                NullChecks.checkNotNull(layout);
                layout.setVisibility(View.VISIBLE);

                // Views are looked up only here, so imageView and editText stay null until the
                // timer finishes. Click listeners are bound after this, so onClick cannot run
                // before them.
                imageView = findViewById(R.id.getDay);
                editText = findViewById(R.id.editText);

                Button onBtn = findViewById(R.id.paint1);
                NullChecks.checkNotNull(onBtn);
                onBtn.setOnClickListener(Image09.this);

                onBtn = findViewById(R.id.paint2);
                NullChecks.checkNotNull(onBtn);
                onBtn.setOnClickListener(Image09.this);

                onBtn = findViewById(R.id.paint3);
                NullChecks.checkNotNull(onBtn);
                onBtn.setOnClickListener(Image09.this);

                onBtn = findViewById(R.id.paint4);
                NullChecks.checkNotNull(onBtn);
                onBtn.setOnClickListener(Image09.this);

                onBtn = findViewById(R.id.paint5);
                NullChecks.checkNotNull(onBtn);
                onBtn.setOnClickListener(Image09.this);

                ImageButton onIBtn = findViewById(R.id.icMenu);
                NullChecks.checkNotNull(onIBtn);
                onIBtn.setOnClickListener(Image09.this);

                onIBtn = findViewById(R.id.getCam);
                NullChecks.checkNotNull(onIBtn);
                onIBtn.setOnClickListener(Image09.this);

                onIBtn = findViewById(R.id.saveImage);
                NullChecks.checkNotNull(onIBtn);
                onIBtn.setOnClickListener(Image09.this);

                onIBtn = findViewById(R.id.sendImage);
                NullChecks.checkNotNull(onIBtn);
                onIBtn.setOnClickListener(Image09.this);

                // The first poster has no overlay, side layer or text; those appear only after a
                // style button calls renderPoster.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img09);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star04);
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                Bitmap bmp = canvasBitmap;
                NullChecks.checkNotNull(bmp);
                canvas = new Canvas(bmp);
                bmp = backgroundBitmap;

                NullChecks.checkNotNull(bmp);
                canvas.drawBitmap(bmp, 0, 0, paint);
                if (canvas != null) {
                    bmp = titleBitmap;
                    NullChecks.checkNotNull(bmp);
                    canvas.drawBitmap(bmp, 0, 0, paint);
                }
                if (canvas != null) {
                    bmp = starBitmap;
                    NullChecks.checkNotNull(bmp);
                    canvas.drawBitmap(bmp, 320, 0, paint);
                }
                if (canvas != null) {
                    bmp = dayBitmap;
                    NullChecks.checkNotNull(bmp);
                    canvas.drawBitmap(bmp, 355, 55, paint);
                }

                // Shows canvasBitmap directly; displayBitmap stays null until a style button is
                // pressed.
                if (imageView != null) { imageView.setImageBitmap(canvasBitmap); }
            }
        }.start();
    }
}
