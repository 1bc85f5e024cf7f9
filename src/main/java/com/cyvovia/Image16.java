/*
 * Builds a 500x380 picture from a background, two identical side frames, a title, a star, a
 * weekday label for today and the text typed by the user, then previews, saves or shares it.
 * onCreate shows a loading layout for two seconds, then wires the buttons and draws a first
 * version with no frames or text. A frame button loads the frame bitmap and calls composeImage,
 * which redraws everything into a fresh resultBitmap. Saving writes resultBitmap to MediaStore as
 * JPEG, and sharing writes it to app storage and hands a FileProvider URI to a chooser. Both use
 * the last bitmap drawn.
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
import java.util.Objects;

/**
 * One listener, this activity, serves every button, and onClick tells them apart by view id.
 */
public final class Image16 extends Activity implements View.OnClickListener {

    /**
     * resultBitmap is the composed output that save and share read; previewBitmap only points at
     * the same object after each frame click.
     */
    public Bitmap backgroundBitmap, starBitmap, dayBitmap, previewBitmap, resultBitmap;
    public Bitmap rightFrameBitmap, leftFrameBitmap;

    public Bitmap titleBitmap;
    public Canvas canvas;
    public Paint paint;

    public ImageView dayView;
    public LinearLayout loadingLayout, contentLayout;
    public EditText editText01;
    public File imageDir, tempFile;
    public Uri uriToShare;
    public String dateText;
    /**
     * Fixed when the activity is constructed, so the weekday label stays the same even if the
     * screen stays open past midnight; Calendar numbers the days 1 (Sunday) to 7 (Saturday).
     */
    public final Integer dayOfWeek;

    /**
     * Timestamp in yyyyMMdd_HHmmss form, taken once, so every save and share from one instance
     * reuses the same file name.
     */
    public final String currentDate;
    public final String fileName;

    public Image16() {
        Calendar dayCalendar = Calendar.getInstance();
        dayOfWeek = dayCalendar != null ? dayCalendar.get(Calendar.DAY_OF_WEEK) : null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        currentDate = dateFormat.format(new Date());
        fileName = currentDate + ".jpg";
    }

    /**
     * Layers are drawn in a fixed order and later ones cover earlier ones: background, left frame,
     * right frame, title, star, day label, then text. leftFrameBitmap, rightFrameBitmap and
     * editText01 must already be set, so it is called only from the frame buttons after the
     * loading delay.
     */
    public final void composeImage(){
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img16);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star01);

        dateText = editText01.getText().toString();
        // A new bitmap is made on each call, so the previously shown preview object is replaced
        // rather than drawn over.
        resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        loadDayBitmap();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        if (canvas != null) {
            // A y of -40 moves the left frame 40 px up, so its top 40 px fall outside the canvas.
            canvas.drawBitmap(leftFrameBitmap, 0, -40, paint);
        }
        if (canvas != null) {
            // The right frame starts 400 px from the left edge, leaving 100 px of the 500 px
            // canvas for it, and sits 10 px above the top.
            canvas.drawBitmap(rightFrameBitmap, 400, -10, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(titleBitmap, 0, 0, paint);
        }

        if (canvas != null) {
            canvas.drawBitmap(starBitmap, 320, 0, paint);
        }
        if (canvas != null) {
            // The weekday label is drawn over the star, which starts at x=320, so the label lands
            // inside the star's area.
            canvas.drawBitmap(dayBitmap, 355, 55, paint);
        }

        dateText = editText01.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35);
        textPaint.setColor(Color.YELLOW);
        textPaint.setShadowLayer(1, 1, -1, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);

        // Text is wrapped to 480 px lines, centred within x 0 to 480, so its centre is at 240
        // rather than at the canvas centre of 250.
        int width = 480;
        // StaticLayout breaks the typed text into lines that fit the width and gives the total
        // block height, which the translation below uses.
        StaticLayout staticLayout = StaticLayout.Builder.obtain(dateText, 0, dateText.length(), textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0.0f, 1f)
                .setIncludePad(false)
                .build();

        // The translation affects only this canvas, which the next composition replaces with a new
        // one.
        canvas.save();

        // Places the text block at the bottom of the image
        canvas.translate(0, (canvas.getHeight() - staticLayout.getHeight()) - 0);

        // The block is drawn at y = 380 minus its height; for a block 82 px tall it starts at
        // y=298, and text taller than 380 px gets a negative offset and loses its top lines.
        staticLayout.draw(canvas);
    }

    // Loads the weekday label image for today (1 = Sunday ... 7 = Saturday)
    public final void loadDayBitmap() {
        // A null day or a value outside 1 to 7 returns early and leaves dayBitmap as it was, which
        // is null if it was never loaded.
        if (dayOfWeek == null) {
            return;
        } else if (dayOfWeek == 1) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        } else if (dayOfWeek == 2) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        } else if (dayOfWeek == 3) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        } else if (dayOfWeek == 4) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        } else if (dayOfWeek == 5) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        } else if (dayOfWeek == 6) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (dayOfWeek == 7) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        } else {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.paint1) {
            // Both sides use the same drawable; they differ only in where composeImage places
            // them.
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            composeImage();
            // The preview shows the freshly composed bitmap, which is also what save and share
            // will write.
            previewBitmap = resultBitmap;
            dayView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint2) {
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            composeImage();
            previewBitmap = resultBitmap;
            dayView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint3) {
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            composeImage();
            previewBitmap = resultBitmap;
            dayView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint4) {
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            composeImage();
            previewBitmap = resultBitmap;
            dayView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint5) {
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            composeImage();
            previewBitmap = resultBitmap;
            dayView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.getCam) {
            // Opens another screen and leaves this one's state as it is.
            intent = new Intent(this, CamCapture.class);
            startActivity(intent);
        } else if (v.getId() == R.id.icMenu) {
            intent = new Intent(this, MenuImages.class);
            startActivity(intent);
        } else if (v.getId() == R.id.saveImage) {
            ContentValues contentValues = new ContentValues();
            ContentResolver resolver = getContentResolver();
            Uri imageUri;
            OutputStream fos;
            // Passed as the toast duration; 0 is Toast.LENGTH_SHORT.
            int icError = 0;
            Toast toastSaveImage = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), icError);
            try {
                // From Android Q on, RELATIVE_PATH puts the entry under Pictures; earlier versions
                // do not set it and take the MediaStore default location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The display name joins a string resource, an underscore and the timestamp
                    // file name.
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    // Inserting creates the gallery entry first; the JPEG bytes are written
                    // afterwards through the stream opened on its URI.
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    assert imageUri != null;
                    fos = resolver.openOutputStream(imageUri);

                    assert fos != null;
                    // With no bitmap, the entry is still created and closed empty, and the success
                    // toast still shows.
                    if (resultBitmap != null) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }

                } else {

                    contentValues.put(
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            getResources().getString(R.string.savedImage) + "_" + fileName);

                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    assert imageUri != null;
                    fos = resolver.openOutputStream(imageUri);

                    assert fos != null;
                    if (resultBitmap != null) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                }
                // Closing after compress is what flushes the JPEG data to the entry; any exception
                // before this point skips the success toast and shows the failure one.
                fos.close();
                toastSaveImage.show();

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), icError).show();
            }

        } else if (v.getId() == R.id.sendImage) {
            try {
                // Files go to an images folder inside app-private storage, which another app can
                // reach only through the FileProvider URI built below.
                imageDir = new File(this.getFilesDir(), "images");
                if (!imageDir.exists()) {
                    // If mkdirs returns false, nothing is written and uriToShare keeps whatever it
                    // held before.
                    if (imageDir.mkdirs()) {
                        // The leading slash is needed because the name is added straight onto the
                        // directory's path string.
                        String randomFileName = "/" + currentDate + ".jpg";
                        FileOutputStream fileOutputStream = new FileOutputStream(imageDir + randomFileName);
                        if (resultBitmap != null) {
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        }
                        fileOutputStream.close();

                        tempFile = new File(imageDir, randomFileName);
                        // The authority must match a FileProvider declared for this package, or
                        // getUriForFile throws.
                        String permission = getPackageName() + ".fileprovider";
                        assert tempFile != null;
                        uriToShare = FileProvider.getUriForFile(this, permission, tempFile);
                    }
                } else {
                    String randomFileName = "/" + currentDate + ".jpg";
                    FileOutputStream fileOutputStream = new FileOutputStream(imageDir + randomFileName);
                    if (resultBitmap != null) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    }
                    fileOutputStream.close();
                    tempFile = new File(imageDir, randomFileName);
                    String permission = getPackageName() + ".fileprovider";
                    assert tempFile != null;
                    uriToShare = FileProvider.getUriForFile(this, permission, tempFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Cleared so that the check below stops before sharing after a failed write.
                uriToShare = null;
            }
            // Returns when the write failed or no URI was ever set.
            if (uriToShare == null) {
                return;
            }

            // The action string is the same as Intent.ACTION_SEND.
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriToShare);
            // The later setType call clears this data URI, so the image reaches the receiving app
            // through EXTRA_STREAM and the ClipData.
            shareIntent.setDataAndType(uriToShare, getContentResolver().getType(uriToShare));

            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToShare);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            // Putting the URI in ClipData lets the grant flags below apply to it for the receiving
            // app.
            shareIntent.setClipData(ClipData.newRawUri("", uriToShare));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The chooser lets the user pick the target app and uses the app title as its heading.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_title)));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);
        LinearLayout mainLinear = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // Only the loading layout is visible until the timer finishes.
        Objects.requireNonNull(contentLayout).setVisibility(View.INVISIBLE);

        // The 2000 ms duration and 2000 ms interval make it a single two-second delay; onTick is
        // empty, so only onFinish does anything.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Objects.requireNonNull(loadingLayout).setVisibility(View.GONE);
                Objects.requireNonNull(contentLayout).setVisibility(View.VISIBLE);
                ImageButton buttonMenu, buttonPhoto, buttonSave, buttonShare;
                Button paint1, paint2, paint3, paint4, paint5;

                // Views and listeners are set up only after the delay, so no click can reach
                // onClick before editText01 and dayView exist.
                dayView = findViewById(R.id.getDay);
                editText01 = findViewById(R.id.editText);

                paint1 = findViewById(R.id.paint1);
                Objects.requireNonNull(paint1).setOnClickListener(Image16.this);
                paint2 = findViewById(R.id.paint2);
                Objects.requireNonNull(paint2).setOnClickListener(Image16.this);
                paint3 = findViewById(R.id.paint3);
                Objects.requireNonNull(paint3).setOnClickListener(Image16.this);
                paint4 = findViewById(R.id.paint4);
                Objects.requireNonNull(paint4).setOnClickListener(Image16.this);
                paint5 = findViewById(R.id.paint5);
                Objects.requireNonNull(paint5).setOnClickListener(Image16.this);

                buttonMenu = findViewById(R.id.icMenu);
                Objects.requireNonNull(buttonMenu).setOnClickListener(Image16.this);
                buttonPhoto = findViewById(R.id.getCam);
                Objects.requireNonNull(buttonPhoto).setOnClickListener(Image16.this);
                buttonSave = findViewById(R.id.saveImage);
                Objects.requireNonNull(buttonSave).setOnClickListener(Image16.this);
                buttonShare = findViewById(R.id.sendImage);
                Objects.requireNonNull(buttonShare).setOnClickListener(Image16.this);

                // Draws the same layers as composeImage except the frames and the text, giving the
                // first preview before any frame button is pressed.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img16);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star01);

                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                if (canvas != null) {
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }
                if (canvas != null) {
                    canvas.drawBitmap(starBitmap, 320, 0, paint);
                }
                if (canvas != null) {
                    canvas.drawBitmap(dayBitmap, 355, 55, paint);
                }
                // The first preview shows resultBitmap, so saving or sharing before choosing a
                // frame writes this version.
                if (dayView != null) {
                    dayView.setImageBitmap(resultBitmap);
                }
            }
        }.start();
    }
}
