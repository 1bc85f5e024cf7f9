/*
 * Builds a 500 by 380 card from drawable layers (background, a chosen paint layer drawn twice,
 * title, star, weekday image and the typed caption), shows it, and saves it to the shared image
 * store or shares it through a FileProvider URI. onCreate shows a loading layout for two seconds,
 * then wires the buttons and draws a first card with no paint layer or caption. Each paint button
 * loads a layer, calls composeImage to rebuild canvasBitmap and puts the result in the image view.
 * Save and send both compress whatever canvasBitmap holds at that moment, so their output depends
 * on the last draw.
 */
package com.cyvovia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.EditText;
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

public final class Image11 extends Activity implements View.OnClickListener {
    public final String timeStamp;
    /**
     * Holds Calendar.DAY_OF_WEEK for construction time, where Calendar.SUNDAY is 1 and
     * Calendar.SATURDAY is 7; loadDayImage maps these values to drawables.
     */
    public final Integer dayOfWeek;
    /**
     * Fixed when the activity object is built, so every save and send from one instance reuses the
     * same timestamp-based name.
     */
    public final String fileName;
    public LinearLayout contentLayout;
    public LinearLayout loadingLayout;
    public EditText captionInput;
    public Bitmap backgroundBitmap;
    public Bitmap paintBitmap;
    public Bitmap paintOverlay;
    public Bitmap titleBitmap;
    public Bitmap starBitmap;
    public Bitmap dayBitmap;
    /**
     * Replaced by a fresh bitmap on each compose, so holders of an older reference, such as
     * displayBitmap, keep the previous card.
     */
    public Bitmap canvasBitmap;
    public Bitmap displayBitmap;
    public Canvas canvas;
    public Paint paint;
    public ImageView dayImageView;
    public String caption;
    public File imagesDir;
    public File imageFile;
    public Uri imageUri;

    public Image11() {
        Calendar calendar = Calendar.getInstance();
        // dayOfWeek is null only when no calendar is obtained; loadDayImage then returns early and
        // leaves dayBitmap unset.
        dayOfWeek = calendar != null ? calendar.get(Calendar.DAY_OF_WEEK) : null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        timeStamp = sdf.format(new Date());
        fileName = timeStamp + ".jpg";
    }

    /* ================= COMPOSIÇÃO DA IMAGEM ================= */

    public final void composeImage() {
        // Layers are drawn in order and later ones cover earlier ones: background, paint layer,
        // overlay, title, star, weekday image, and last the caption. paintBitmap and paintOverlay
        // must be set by onClick first, and captionInput must already be found in onFinish.
        Resources res = getResources();

        backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.img11);
        titleBitmap = BitmapFactory.decodeResource(res, R.drawable.img_title05);
        starBitmap = BitmapFactory.decodeResource(res, R.drawable.star01);
        caption = captionInput.getText().toString();

        // A new ARGB bitmap on every call means no earlier paint layer or caption survives into
        // the next card.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        // Must run before the drawing below, because dayBitmap is drawn at (355, 55).
        loadDayImage();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(canvasBitmap);

        canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);

        // Shifts the paint layer up, so its top 40 pixels fall outside the canvas; the overlay is
        // drawn at y = -40 + 30 = -10.
        float py = -40f; // posição letreiro

        canvas.drawBitmap(paintBitmap, 0f, py, paint);
        canvas.drawBitmap(paintOverlay, 400f, py + 30f, paint);

        canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
        canvas.drawBitmap(starBitmap, 320f, 0f, paint);
        canvas.drawBitmap(dayBitmap, 355f, 55f, paint);

        caption = captionInput.getText().toString();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35f);
        textPaint.setColor(Color.WHITE);

        // Shadow offset is 1 pixel right and 1 pixel up with radius 1, giving dark edges that keep
        // white text readable on light backgrounds.
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        // FILL_AND_STROKE with a width of 1 draws each glyph slightly heavier than a plain fill.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1f);

        // Wrap width is 500 - 20 = 480 pixels, so lines break at 480. Centering happens inside
        // that span starting at x = 0, which puts centered text 10 pixels left of the canvas
        // middle.
        Layout staticLayout = StaticLayout.Builder.obtain(caption, 0, caption.length(), textPaint, canvasBitmap.getWidth() - 20)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0f, 1f).setIncludePad(false).build();

        canvas.save();
        float textX = 0f;
        // Puts the last caption line against the bottom edge: textY = 380 minus the layout height.
        // A caption taller than 380 pixels starts above the canvas and loses its top lines.
        float textY = canvas.getHeight() - staticLayout.getHeight() - 0f;
        // Moves the origin so the layout, which always draws from its own (0, 0), lands at (textX,
        // textY).
        canvas.translate(textX, textY);

        staticLayout.draw(canvas);
    }

    /* ================= IMAGEM DO DIA ================= */

    public final void loadDayImage() {
        Resources res = getResources();
        // A null or any value outside 1 to 7 keeps dayBitmap as it was, possibly still unset.
        if (dayOfWeek == null) return;

        switch (dayOfWeek) {
            case 1:
                dayBitmap = BitmapFactory.decodeResource(res, R.drawable.dom);
                break;
            case 2:
                dayBitmap = BitmapFactory.decodeResource(res, R.drawable.seg);
                break;
            case 3:
                dayBitmap = BitmapFactory.decodeResource(res, R.drawable.ter);
                break;
            case 4:
                dayBitmap = BitmapFactory.decodeResource(res, R.drawable.qua);
                break;
            case 5:
                dayBitmap = BitmapFactory.decodeResource(res, R.drawable.qui);
                break;
            case 6:
                dayBitmap = BitmapFactory.decodeResource(res, R.drawable.sex);
                break;
            case 7:
                dayBitmap = BitmapFactory.decodeResource(res, R.drawable.sab);
                break;
        }
    }

    /* ================= LIFECYCLE ================= */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and its views are shared by name with other screens; this class only looks up
        // the ids it uses.
        setContentView(R.layout.image01);

        LinearLayout rootLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // Hidden but still laid out until the timer finishes, so the loading layout is what the
        // user sees first.
        contentLayout.setVisibility(View.INVISIBLE);

        // Interval equals duration, so onFinish runs once after 2000 ms and onTick does no work.
        CountDownTimer timer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // Views and listeners are bound only here, so no click can reach onClick, and
                // composeImage cannot read captionInput, before the two seconds pass.
                dayImageView = findViewById(R.id.getDay);
                captionInput = findViewById(R.id.editText);

                findViewById(R.id.paint1).setOnClickListener(Image11.this);
                findViewById(R.id.paint2).setOnClickListener(Image11.this);
                findViewById(R.id.paint3).setOnClickListener(Image11.this);
                findViewById(R.id.paint4).setOnClickListener(Image11.this);
                findViewById(R.id.paint5).setOnClickListener(Image11.this);
                findViewById(R.id.icMenu).setOnClickListener(Image11.this);
                findViewById(R.id.getCam).setOnClickListener(Image11.this);
                findViewById(R.id.saveImage).setOnClickListener(Image11.this);
                findViewById(R.id.sendImage).setOnClickListener(Image11.this);

                // Draws the first card without a paint layer or caption, using the same positions
                // as composeImage.
                Resources res = getResources();
                backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.img11);
                titleBitmap = BitmapFactory.decodeResource(res, R.drawable.img_title05);
                starBitmap = BitmapFactory.decodeResource(res, R.drawable.star01);

                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                loadDayImage();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(canvasBitmap);
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                canvas.drawBitmap(titleBitmap, 0, 0, paint);
                canvas.drawBitmap(starBitmap, 320, 0, paint);
                canvas.drawBitmap(dayBitmap, 355, 55, paint);

                // A missing view skips the preview, but canvasBitmap is still ready for save and
                // send.
                if (dayImageView != null) {
                    dayImageView.setImageBitmap(canvasBitmap);
                }
            }
        };
        timer.start();
    }

    /* ================= CLIQUES ================= */

    @Override
    public void onClick(View v) {
        // Paint buttons break out of the switch to reach the image-view update below. Every other
        // case returns, so menu, camera, save and send leave the preview unchanged.
        switch (v.getId()) {

            case R.id.paint1:
                // The same drawable is decoded twice, once as the base layer at x 0 and once as
                // the overlay at x 400.
                paintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
                paintOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
                composeImage();
                displayBitmap = canvasBitmap;
                break;

            case R.id.paint2:
                paintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
                paintOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
                composeImage();
                displayBitmap = canvasBitmap;
                break;

            case R.id.paint3:
                paintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
                paintOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
                composeImage();
                displayBitmap = canvasBitmap;
                break;

            case R.id.paint4:
                paintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
                paintOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
                composeImage();
                displayBitmap = canvasBitmap;
                break;

            case R.id.paint5:
                paintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
                paintOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
                composeImage();
                displayBitmap = canvasBitmap;
                break;

            case R.id.icMenu:
                // Opens another screen; this activity stays underneath and keeps its current card.
                startActivity(new Intent(Image11.this, MenuImages.class));
                return;

            case R.id.getCam:
                startActivity(new Intent(Image11.this, CamCapture.class));
                return;

            case R.id.saveImage:
                saveImage();
                return;

            case R.id.sendImage:
                sendImage();
                return;

            default:
                return;
        }

        dayImageView.setImageBitmap(displayBitmap);
    }

    /* ================= SALVAR ================= */

    private void saveImage() {
        // Both branches insert into the external images collection and compress canvasBitmap as
        // JPEG at quality 90. From Android Q onward RELATIVE_PATH puts the file under Pictures;
        // older versions send only name and type.
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();
        Uri contentUri;

        // Built before the write but shown only after the stream closes. An exception from insert,
        // open, compress or close replaces it with the failure toast.
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

        try {
            OutputStream fos;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The display name is the localized savedImage string, an underscore, and
                // fileName.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                fos = resolver.openOutputStream(contentUri);

                if (canvasBitmap != null) {
                    canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }

            } else {
                values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                fos = resolver.openOutputStream(contentUri);

                if (canvasBitmap != null) {
                    canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
            }
            fos.close();

            toast.show();

        } catch (Exception e) {
            toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
            toast.show();
        }

        return;
    }

    /* ================= COMPARTILHAR ================= */

    private void sendImage() {
        // Writes the card to the app's private files/images folder as timeStamp.jpg, so later
        // sends from the same instance overwrite that file. getUriForFile then turns it into a
        // content URI with the authority package name plus .fileprovider.
        FileOutputStream out;

        // On failure to create the folder, a previously shared URI is sent again
        writeFile:
        try {
            imagesDir = new File(getFilesDir(), "images");
            if (!imagesDir.exists() && !imagesDir.mkdirs()) {
                break writeFile;
            }

            String sdCardPath = "/" + timeStamp + ".jpg";
            out = new FileOutputStream(imagesDir + sdCardPath);
            if (canvasBitmap != null) {
                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            out.close();

            imageFile = new File(imagesDir, sdCardPath);
            // The URI is set only after the file is fully written and closed, so it never points
            // at a partial write from this call.
            imageUri = FileProvider.getUriForFile(Image11.this, getPackageName() + ".fileprovider", imageFile);

        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the URI on an I/O error stops the share below from sending a stale image.
            imageUri = null;
        }

        // The URI is null when the write failed or no share has ever succeeded. A folder that
        // cannot be made leaves the earlier URI in place.
        if (imageUri == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // setType further down replaces both data and type, so the URI reaches the receiver
        // through EXTRA_STREAM and the ClipData.
        shareIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));

        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
        // The ClipData carries the URI so the read and write grant flags apply to whichever app is
        // picked in the chooser.
        shareIntent.setClipData(ClipData.newRawUri("", imageUri));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The chooser uses the app title as its heading, the same string placed in EXTRA_TITLE.
        Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
        startActivity(chooser);

        return;
    }
}
