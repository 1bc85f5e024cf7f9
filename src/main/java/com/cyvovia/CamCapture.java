/*
 * Runs a camera-decorating screen: it has an external camera app take a photo into an app-private
 * file, lets the user lay one of five frame, title and star sets plus a weekday badge and a typed
 * caption over it, then saves the result to the shared gallery or shares it. onCreate prepares the
 * capture file and starts the camera, and onActivityResult waits two seconds, then reveals the
 * controls, wires their clicks and decodes the photo at reduced size. The paint buttons rebuild
 * the composite in drawComposite, and the save and send buttons write out whatever photoBitmap
 * holds at that moment. photoBitmap is shared across all these steps: first a placeholder, then
 * the decoded photo, then each new composite.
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
import android.graphics.RectF;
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

/**
 * Handles every click on the screen itself, so onClick tells controls apart by view id rather than
 * through separate listeners.
 */
public final class CamCapture extends Activity implements View.OnClickListener {

    /**
     * Sent with the camera intent in onCreate and checked in onActivityResult, so both values must
     * stay equal.
     */
    public final int captureRequestCode = 1;
    /**
     * resultBitmap only aliases photoBitmap after a composite is drawn; the frame, title and star
     * bitmaps are replaced on each paint button click.
     */
    public Bitmap titleBitmap, starBitmap, dayBitmap, leftFrameBitmap, rightFrameBitmap, resultBitmap;
    public Bitmap backgroundBitmap, photoBitmap;
    public LinearLayout loadingLayout, contentLayout;
    public Canvas canvas;
    public ImageView dayView;
    public String photoPath, captionText;
    /**
     * imageDir is set by saveCapture, and createImageFile relies on that call happening first so
     * its temp file lands in the same images directory.
     */
    public File tempFile, captureFile, imageFile, imageDir;
    public Uri captureUri, shareUri;
    public EditText captionEdit;
    /**
     * Formatted when the instance is built as a 15-character year-month-day, underscore,
     * hour-minute-second string; createImageFile later overwrites it with the time of capture.
     */
    public String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    /**
     * Computed once from the construction-time timeStamp and final, so it keeps that first value
     * even after createImageFile changes timeStamp; every gallery save from one activity instance
     * uses this same name.
     */
    public final String fileName = timeStamp + ".jpg";

    public Paint paint;

    /**
     * Builds the file the camera writes into and records its absolute path in photoPath for
     * decoding once the result arrives.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Must run before createTempFile: it assigns imageDir, and with imageDir still null the
        // temp file would go to the default temp directory instead. It also writes the current
        // photoBitmap, the placeholder, to images/<timeStamp>.jpg.
        saveCapture();

        // createTempFile inserts generated characters between the prefix and the suffix, so this
        // file never shares a name with the <timeStamp>.jpg that saveCapture writes.
        captureFile = File.createTempFile(timeStamp, ".jpg", imageDir);

        photoPath = captureFile.getAbsolutePath();

        return captureFile;
    }

    /**
     * Writes photoBitmap to images/<timeStamp>.jpg in app storage and points shareUri at it. Each
     * call with the same timeStamp overwrites the same file. If the directory cannot be made,
     * shareUri keeps its previous value, which is null on the first call; an IOException clears it.
     */
    public final void saveCapture() {

        try {
            // App-private images directory
            imageDir = new File(getFilesDir(), "images");

            boolean success = true;
            // An existing directory leaves success true; only a failed mkdirs skips the write.
            if (!imageDir.exists())
                success = imageDir.mkdirs();

            if (success) {
                // The leading slash lets plain string concatenation with imageDir below form a
                // full path, and File(parent, child) still resolves it under imageDir.
                String dateName = "/" + timeStamp + ".jpg";

                FileOutputStream localFileOutputStream = new FileOutputStream(imageDir + dateName);
                // With no bitmap the stream is still opened and closed, so an empty file is
                // created and shared.
                if (photoBitmap != null) {
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, localFileOutputStream);
                }
                localFileOutputStream.close();

                imageFile = new File(imageDir, dateName);
                String stringAuth = getPackageName() + ".fileprovider";
                // The authority must match the FileProvider declared for this package, and the
                // provider's configured paths must cover the images folder under getFilesDir.
                shareUri = FileProvider.getUriForFile(CamCapture.this, stringAuth, imageFile);

            }

        } catch (IOException e) {
            e.printStackTrace();
            // Clearing shareUri after a failed write keeps the send button from sharing a file
            // that may be stale or partial.
            shareUri = null;
        }
    }

    /**
     * Calendar numbers days from 1 for Sunday through 7 for Saturday; it is read once per
     * instance, so the badge keeps the creation-day value for as long as the activity lives.
     */
    public final int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    /**
     * Draws into a new 1000 by 760 bitmap and stores it in photoBitmap. backgroundBitmap, the
     * frame, title and star bitmaps, and captionEdit must already be set, which onClick and
     * onActivityResult arrange.
     */
    public final void drawComposite()  {

        // Each case 1 to 7 picks the badge for that weekday; for example a Wednesday yields 4 and
        // loads the qua drawable.
        switch (dayOfWeek) {
            case 1:
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
                break;

            case 2:
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
                break;

            case 3:
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
                break;

            case 4:
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
                break;

            case 5:
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
                break;

            case 6:
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
                break;

            case 7:
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
                break;

            // DAY_OF_WEEK is always 1 to 7, so this branch leaves dayBitmap unchanged.
            default:

                break;
        }

        int width = 1000;
        int height = 760;

        // A fresh bitmap each time, so switching frame sets never stacks one decoration on
        // another; the captured photo survives in backgroundBitmap.
        photoBitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas = new Canvas(photoBitmap);
        // A null source rectangle draws the whole image, stretched to fill the 1000 by 760 canvas
        // whatever the photo's aspect ratio.
        canvas.drawBitmap(backgroundBitmap, null, new RectF(0, 0, width, height), paint);

        // The fixed rectangles can extend past the edges, as this one starts at y -40; anything
        // outside the canvas is clipped. The later draws overlay the earlier ones.
        if (canvas != null) canvas.drawBitmap(leftFrameBitmap, null, new RectF(0, -40, 190, 590), paint);
        if (canvas != null) canvas.drawBitmap(rightFrameBitmap, null, new RectF(810, -10, width, 620), paint);
        if (canvas != null) canvas.drawBitmap(titleBitmap, null, new RectF(10, 10, 800, 140), paint);
        if (canvas != null) canvas.drawBitmap(starBitmap, null, new RectF(640, 90, width, 450), paint);
        if (canvas != null) canvas.drawBitmap(dayBitmap, null, new RectF(720, 180, 920, 310), paint);

        // An empty caption yields a layout with no visible text, and the rest of the drawing
        // proceeds as normal.
        captionText = captionEdit.getText().toString();
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(55);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(1, 1, -1, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);

        // Wraps the caption to 980 pixels and centres each line within that width; at size 55 a
        // caption of two lines stacks them upward from the bottom edge.
        Layout builder = StaticLayout.Builder.obtain(captionText, 0, captionText.length(), textPaint, 980)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();
        if (canvas != null) canvas.save();
        // Moves the origin down by the canvas height minus the laid-out text height, so the last
        // caption line sits on the bottom edge; for a 120-pixel block the text starts at y 640.
        if (canvas != null)
            canvas.translate(0, (canvas.getHeight() - builder.getHeight() - (0)));


        // Draws through the translated canvas, so the text ends up at the bottom and not at the
        // top-left corner.
        builder.draw(canvas);

    }


    @Override
    public void onClick(View v) {

        Intent intent;
        // The paint buttons only receive this listener after the photo is decoded, which keeps
        // drawComposite from running without a background bitmap.
        if (R.id.getHome == v.getId()) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);

        } else if (R.id.icMenu == v.getId()) {
            intent = new Intent(this, MenuImages.class);
            startActivity(intent);

        } else if (R.id.paint1 == v.getId()) {
            // The same frame image fills both side rectangles, mirrored only by position; each set
            // pairs a cam frame with a numbered title and star.
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
            starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star01);

            drawComposite();
            // resultBitmap only points at the new composite; photoBitmap still holds it, and that
            // is what save and send read.
            resultBitmap = photoBitmap;

            dayView.setImageBitmap(resultBitmap);

        } else if (R.id.paint2 == v.getId()) {
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
            starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);

            drawComposite();
            resultBitmap = photoBitmap;

            dayView.setImageBitmap(resultBitmap);

        } else if (R.id.paint3 == v.getId()) {
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
            starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);

            drawComposite();
            resultBitmap = photoBitmap;

            dayView.setImageBitmap(resultBitmap);

        } else if (R.id.paint4 == v.getId()) {
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            // The fourth and fifth sets reuse the first two title images while keeping their own
            // frames and stars.
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
            starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star04);

            drawComposite();
            resultBitmap = photoBitmap;

            dayView.setImageBitmap(resultBitmap);

        } else if (R.id.paint5 == v.getId()) {
            leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
            starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star05);

            drawComposite();
            resultBitmap = photoBitmap;

            dayView.setImageBitmap(resultBitmap);


        } else if (R.id.saveImage == v.getId()) {

            ContentValues values = new ContentValues();
            ContentResolver resolver = getContentResolver();
            // Built up front but shown only once the stream is written and closed, so a failure
            // displays only the nosaveImage message.
            Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

            try {
                OutputStream output;
                // From Android Q, RELATIVE_PATH places the entry under Pictures; older releases
                // omit that column and let MediaStore choose the location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_cam_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    // Each save inserts a new gallery row, all with the display name taken from
                    // fileName.
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    output = resolver.openOutputStream(uri);

                    if (photoBitmap != null) {
                        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                    }

                } else {

                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_cam_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    output = resolver.openOutputStream(uri);

                    if (photoBitmap != null) {
                        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                    }

                }
                // Reached with output set in either branch; any exception thrown while inserting,
                // opening, writing or closing is caught below.
                output.close();
                t.show();
            } catch (Exception e) {
                // Catches Exception broadly, so every failure in the block shows this one message.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }

        } else if (R.id.sendImage == v.getId()) {
            // Rewrites images/<timeStamp>.jpg, where createImageFile first stored the placeholder,
            // with the current photoBitmap, and refreshes shareUri.
            saveCapture();
            Intent share;
            // A null shareUri, from a failed write or an uncreated directory, makes the send
            // button do nothing.
            if (shareUri != null) {
                share = new Intent(Intent.ACTION_SEND);
                share.putExtra(MediaStore.EXTRA_OUTPUT, shareUri);

                share.setDataAndType(shareUri, getContentResolver().getType(shareUri));

                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                // On Intent, setType replaces the data set two lines above, so the URI reaches the
                // receiver through EXTRA_STREAM and the ClipData.
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // Putting the URI in ClipData lets the grant flags below apply to it, so the
                // chosen app can open the FileProvider content.
                share.setClipData(ClipData.newRawUri("", shareUri));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Wraps the intent in a chooser so the user picks the target app each time, titled
                // with the app name.
                Intent shareIntent = Intent.createChooser(share, getResources().getString(R.string.app_title));
                startActivity(shareIntent);
            }

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed capture does nothing, so the loading layout stays up and the
        // controls are never wired.
        if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {

            // Both the duration and the tick interval are 2000 ms, so onTick does no work and only
            // onFinish matters.
            CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
                @Override
                public final void onTick(long millisUntilFinished) {
                }

                @Override
                public final void onFinish() {
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // Listeners are attached only here, after a successful capture, so none of the
                    // buttons respond before a photo exists.
                    dayView = findViewById(R.id.getDay);
                    assert dayView != null;
                    dayView.setOnClickListener(CamCapture.this);
                    // captionEdit is first assigned here, and drawComposite reads it, so the paint
                    // buttons depend on this step.
                    captionEdit = findViewById(R.id.editText);

                    Button setPaint1 = findViewById(R.id.paint1);
                    assert setPaint1 != null;
                    setPaint1.setOnClickListener(CamCapture.this);
                    Button setPaint2 = findViewById(R.id.paint2);
                    assert setPaint2 != null;
                    setPaint2.setOnClickListener(CamCapture.this);
                    Button setPaint3 = findViewById(R.id.paint3);
                    assert setPaint3 != null;
                    setPaint3.setOnClickListener(CamCapture.this);
                    Button setPaint4 = findViewById(R.id.paint4);
                    assert setPaint4 != null;
                    setPaint4.setOnClickListener(CamCapture.this);
                    Button setPaint5 = findViewById(R.id.paint5);
                    assert setPaint5 != null;
                    setPaint5.setOnClickListener(CamCapture.this);

                    ImageButton getHome = findViewById(R.id.getHome);
                    assert getHome != null;
                    getHome.setOnClickListener(CamCapture.this);
                    ImageButton icMenu = findViewById(R.id.icMenu);
                    assert icMenu != null;
                    icMenu.setOnClickListener(CamCapture.this);
                    ImageButton saveImage = findViewById(R.id.saveImage);
                    assert saveImage != null;
                    saveImage.setOnClickListener(CamCapture.this);
                    ImageButton sendImage = findViewById(R.id.sendImage);
                    assert sendImage != null;
                    sendImage.setOnClickListener(CamCapture.this);

                    // The first pass reads only the image size, without allocating pixels, to
                    // choose a sample size.
                    BitmapFactory.Options localOptions = new BitmapFactory.Options();
                    localOptions.inJustDecodeBounds = true;
                    localOptions.inScaled = true;

                    BitmapFactory.decodeFile(photoPath, localOptions);
                    int i = localOptions.outWidth;
                    int j = localOptions.outHeight;
                    int k;

                    int mPhotoWidth = 1000;
                    int mPhotoHeight = 760;
                    // Integer division gives each dimension's whole-number ratio to the 1000 by
                    // 760 target, and the smaller is kept so neither side drops below the target.
                    // For 4000 by 3000, w is 4 and h is 3, giving 3; a photo narrower than 1000
                    // gives 0, which BitmapFactory treats as 1.
                    int w = i / mPhotoWidth;
                    int h = j / mPhotoHeight;
                    if (w > h) {
                        k = h;
                    } else {
                        k = w;
                    }

                    // Switching back to a full decode reuses the options, keeping the sample size
                    // just set.
                    localOptions.inJustDecodeBounds = false;
                    localOptions.inSampleSize = k;

                    // photoPath and captureFile name the same file, so the photo is decoded twice:
                    // one copy to display now and one kept as the composite background.
                    photoBitmap = BitmapFactory.decodeFile(photoPath, localOptions);
                    backgroundBitmap = BitmapFactory.decodeFile(captureFile + "", localOptions);
                    if (dayView != null)
                        dayView.setImageBitmap(photoBitmap);
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cam_capture);

        LinearLayout mainLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        assert contentLayout != null;
        contentLayout.setVisibility(View.INVISIBLE);

        // A placeholder so photoBitmap is not null when createImageFile's saveCapture writes the
        // first file.
        photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_alpha);
        dayView = findViewById(R.id.getDay);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            tempFile = null;

            try {
                tempFile = createImageFile();
            } catch (IOException ex) {
                ex.getStackTrace();
            }

            // tempFile stays null when createImageFile throws, and then the camera is not
            // launched.
            if (tempFile != null) {
                String stringAuth = getPackageName() + ".fileprovider";
                captureUri = FileProvider.getUriForFile(this, stringAuth, tempFile);
                // ClipData plus the read and write flags give the camera app access to the
                // FileProvider URI passed in EXTRA_OUTPUT.
                intent.setClipData(ClipData.newRawUri("", captureUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(intent, captureRequestCode);
            }
        }
    }

}
