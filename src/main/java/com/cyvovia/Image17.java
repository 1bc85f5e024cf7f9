/*
 * Builds a 500 by 380 bitmap from drawable layers, a weekday badge and the user's typed text, then
 * shows it in an ImageView. The user can save it to the shared image store or share it through a
 * chooser. onCreate shows a loading layout for two seconds, and its timer callback then wires all
 * nine controls to onClick and paints a first preview with no frame and no text. Each of five
 * paint buttons picks an overlay drawable and calls drawImage, which rebuilds outputBitmap from
 * scratch with loadDayBitmap's badge and the current text. Save and share both encode whatever
 * outputBitmap holds at click time as JPEG at quality 90, named from a timestamp fixed when the
 * activity object was built.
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

public final class Image17 extends Activity implements View.OnClickListener {

    /**
     * Calendar weekday at construction, 1 for SUNDAY through 7 for SATURDAY; loadDayBitmap maps it
     * to a badge drawable.
     */
    public final Integer dayOfWeek;
    /**
     * Set once per activity instance, so every save and share from this screen reuses the same
     * name.
     */
    public final String timeStamp;
    public final String fileName;
    public File imagesDir;
    public File imageFile;
    public Uri imageUri;
    public LinearLayout loadingLayout, contentLayout;
    public ImageView imageView;
    public EditText editText;
    public String text;
    public Paint paint;
    public Canvas canvas;
    public Bitmap backgroundBitmap, titleBitmap, starBitmap, dayBitmap, frameBitmap, cameraBitmap;
    /**
     * outputBitmap is the bitmap being drawn and the one saved or shared; after a paint button,
     * previewBitmap refers to that same object.
     */
    public Bitmap outputBitmap, previewBitmap;

    {
        Calendar calendar = Calendar.getInstance();
        // The weekday is read when the object is constructed, not when drawing, so a screen left
        // open past midnight keeps the earlier day's badge.
        dayOfWeek = calendar != null ? calendar.get(Calendar.DAY_OF_WEEK) : null;

        // The pattern gives year, month and day digits, an underscore, then hours, minutes and
        // seconds, so names sort in time order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        timeStamp = sdf.format(new Date());
        fileName = timeStamp + ".jpg";
    }

    /**
     * Rebuilds the whole composition into a fresh bitmap. The caller must set frameBitmap and
     * cameraBitmap first, as each paint branch of onClick does, and editText must already be bound
     * by onFinish. Layers are drawn in order, so each later one covers earlier pixels where they
     * overlap.
     */
    public final void drawImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img17);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);
        text = editText.getText().toString();
        // A new bitmap on each call leaves the previous preview untouched; only the outputBitmap
        // reference moves.
        outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        loadDayBitmap();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas = new Canvas(outputBitmap);
        // The background is drawn at its natural size from the top left corner, and anything
        // beyond 500 by 380 is clipped.
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

        // The frame is shifted 40 pixels up, so its top 40 rows fall outside the bitmap.
        if (canvas != null) canvas.drawBitmap(frameBitmap, 0, -40, paint);
        // The camera overlay sits at x 400, 10 pixels above the top edge, and comes from the same
        // drawable as the frame.
        if (canvas != null) canvas.drawBitmap(cameraBitmap, 400, -10, paint);
        if (canvas != null) canvas.drawBitmap(titleBitmap, 0, 0, paint);
        if (canvas != null) canvas.drawBitmap(starBitmap, 320, 0, paint);
        // The badge at (355, 55) is drawn after the star at (320, 0), so it lies on top where they
        // overlap.
        if (canvas != null) canvas.drawBitmap(dayBitmap, 355, 55, paint);

        text = editText.getText().toString();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35);
        textPaint.setColor(Color.WHITE);
        // The shadow has radius 1 and is offset one pixel right and one pixel up. With
        // FILL_AND_STROKE at width 1, it thickens each white glyph and gives it a dark edge.
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE); // Define o estilo de desenho para preencher e contornar
        textPaint.setStrokeWidth(1f); // Define a espessura do contorno

        // Wraps the text to 480 pixels and centres each line within that width, so lines centre
        // near x 240 rather than at the bitmap's middle, 250.
        Layout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0, 1).setIncludePad(false).build();

        assert canvas != null;
        canvas.save();
        assert canvas != null;
        assert canvas != null;
        // Moves the origin down so the last line ends at the bottom edge. A layout 80 pixels tall
        // gives an offset of 380 - 80 = 300. Text taller than 380 pixels gives a negative offset,
        // and its first lines fall off the top.
        canvas.translate(0, canvas.getHeight() - staticLayout.getHeight() - 0);
        staticLayout.draw(canvas);
    }

    /**
     * Leaves dayBitmap unchanged when dayOfWeek is null or outside 1 to 7; a Calendar weekday
     * always matches one branch.
     */
    public final void loadDayBitmap() {
        if (dayOfWeek != null && dayOfWeek == 1) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        } else if (dayOfWeek != null && dayOfWeek == 2) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        } else if (dayOfWeek != null && dayOfWeek == 3) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        } else if (dayOfWeek != null && dayOfWeek == 4) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        } else if (dayOfWeek != null && dayOfWeek == 5) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        } else if (dayOfWeek != null && dayOfWeek == 6) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (dayOfWeek != null && dayOfWeek == 7) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    /**
     * One handler serves every registered control, telling them apart by view ID. Branches that
     * leave the screen only build an Intent into open, which is started once at the end.
     */
    @Override
    public void onClick(View v) {
        Intent open = null;

        if (v.getId() == R.id.paint1) {
            // The same drawable is decoded twice, for the frame layer and the camera layer, which
            // drawImage draws at different offsets. paint2 to paint5 repeat this with their own
            // drawable.
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);

            drawImage();
            previewBitmap = outputBitmap;
            // The ImageView now shows exactly the bitmap that save and share will encode.
            imageView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint2) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);

            drawImage();
            previewBitmap = outputBitmap;
            imageView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint3) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);

            drawImage();
            previewBitmap = outputBitmap;
            imageView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint4) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);

            drawImage();
            previewBitmap = outputBitmap;
            imageView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint5) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);

            drawImage();
            previewBitmap = outputBitmap;
            imageView.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.getCam) {
            open = new Intent(this, CamCapture.class);
        } else if (v.getId() == R.id.icMenu) {
            open = new Intent(this, MenuImages.class);
        } else if (v.getId() == R.id.saveImage) {
            // Until a paint button is pressed, outputBitmap still holds the first preview from
            // onFinish, so that is what gets saved.
            ContentValues values = new ContentValues();
            ContentResolver resolver = getContentResolver();
            Uri uri = null;

            // The success toast is built up front but shown only after the stream closes without
            // an exception.
            Toast mensagem = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                assert resolver != null;
                Uri imageUriSave = null;
                OutputStream outputStream = null;

                // From API level Q, MediaStore accepts RELATIVE_PATH, so the entry is filed under
                // the Pictures directory. Older releases get only the name and the type.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    // The display name is the savedImage string, an underscore, then the timestamp
                    // file name, so repeated saves from one screen ask for the same name.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    // insert creates the media row and returns its content URI, and the JPEG bytes
                    // are written through a stream opened on that URI.
                    imageUriSave = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    assert imageUriSave != null;
                    outputStream = resolver.openOutputStream(imageUriSave);
                    assert outputStream != null;

                    if (outputBitmap != null) {
                        // JPEG carries no alpha channel, so any transparency in the bitmap is lost
                        // in the saved file.
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                } else {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    assert uri != null;
                    outputStream = resolver.openOutputStream(uri);
                    assert outputStream != null;

                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                }
                // Closing the stream flushes the compressed bytes. An exception here or earlier
                // skips the success toast.
                outputStream.close();

                mensagem.show();

            } catch (Exception e) {
                // Any exception from the insert, the stream or the compression lands here and
                // shows only the failure message.
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.sendImage) {
            // On failure to create the folder, fall through and share any earlier URI
            createFile:
            try {
                // The file goes in an images folder under the app's private files directory, and
                // FileProvider exposes it as a content URI.
                imagesDir = new File(getFilesDir(), "images");
                if (!imagesDir.exists()) {
                    assert imagesDir != null;
                    if (!imagesDir.mkdirs()) {
                        break createFile;
                    }
                }

                // The leading slash is needed because the name is appended to the directory's path
                // string. Every share from this screen writes images/<timestamp>.jpg again,
                // overwriting the previous file.
                String imageFileName = "/" + timeStamp + ".jpg";
                FileOutputStream outputStream = new FileOutputStream(imagesDir + imageFileName);
                if (outputBitmap != null) {
                    outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.close();

                imageFile = new File(imagesDir, imageFileName);
                String authority = getPackageName() + ".fileprovider";
                // The authority is the package name plus .fileprovider; getUriForFile turns the
                // private file into a content URI under it, and imageUri keeps it for later
                // clicks.
                imageUri = FileProvider.getUriForFile(this, authority, imageFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing imageUri after an I/O error stops the share below from going ahead.
                imageUri = null;
            }
            if (imageUri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // The grant flags apply to URIs in the Intent's data and clip data, so placing the
                // URI in clip data lets the receiving app read the EXTRA_STREAM file.
                intent.setClipData(ClipData.newRawUri("", imageUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // A chooser titled with app_title lets the user pick the target app each time.
                open = Intent.createChooser(intent, getResources().getString(R.string.app_title));
            }
        }
        // Only the camera, menu and share branches set open; the paint and save branches leave the
        // user on this screen.
        if (open != null) {
            startActivity(open);
        }
    }

    /**
     * Uses the image01 layout. The content stays hidden and no listeners are attached for two
     * seconds, so taps during the loading screen do nothing.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);

        assert contentLayout != null;
        contentLayout.setVisibility(View.INVISIBLE);

        long TOTAL_TIME_MILLIS = 2000;
        // The tick interval equals the total time, and onTick is empty, so all the work happens in
        // onFinish.
        CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME_MILLIS, TOTAL_TIME_MILLIS) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ação a ser executada a cada intervalo de tempo
            }

            @Override
            public void onFinish() {

                assert loadingLayout != null; // Quando o temporizador termina:
                // GONE removes the loading layout from layout space, unlike the INVISIBLE used on
                // the content earlier, so the content takes its place.
                loadingLayout.setVisibility(View.GONE);
                assert contentLayout != null;
                contentLayout.setVisibility(View.VISIBLE);

                // These views are bound only here, so imageView and editText stay null until the
                // timer ends; drawImage reads editText.
                imageView = findViewById(R.id.getDay);
                editText = findViewById(R.id.editText);

                Button button = findViewById(R.id.paint1);
                assert button != null;
                // This activity instance listens on every control, and onClick tells them apart by
                // ID.
                button.setOnClickListener(Image17.this);

                button = findViewById(R.id.paint2);
                assert button != null;
                button.setOnClickListener(Image17.this);

                button = findViewById(R.id.paint3);
                assert button != null;
                button.setOnClickListener(Image17.this);

                button = findViewById(R.id.paint4);
                assert button != null;
                button.setOnClickListener(Image17.this);

                button = findViewById(R.id.paint5);
                assert button != null;
                button.setOnClickListener(Image17.this);

                ImageButton imageButton = findViewById(R.id.icMenu);
                assert imageButton != null;
                imageButton.setOnClickListener(Image17.this);

                imageButton = findViewById(R.id.getCam);
                assert imageButton != null;
                imageButton.setOnClickListener(Image17.this);

                imageButton = findViewById(R.id.saveImage);
                assert imageButton != null;
                imageButton.setOnClickListener(Image17.this);

                imageButton = findViewById(R.id.sendImage);
                assert imageButton != null;
                imageButton.setOnClickListener(Image17.this);

                // The first preview repeats drawImage's background, title, star and badge layers
                // but has no frame, camera overlay or text, because no paint button has chosen an
                // overlay yet.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img17);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);
                outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                canvas = new Canvas(outputBitmap);
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

                if (canvas != null) canvas.drawBitmap(titleBitmap, 0, 0, paint);
                if (canvas != null) canvas.drawBitmap(starBitmap, 320, 0, paint);
                if (canvas != null) canvas.drawBitmap(dayBitmap, 355, 55, paint);

                if (imageView != null) {
                    imageView.setImageBitmap(outputBitmap);
                }
            }
        };
        countDownTimer.start();
    }
}
