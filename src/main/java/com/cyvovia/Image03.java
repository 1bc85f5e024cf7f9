/*
 * Builds a 500 by 380 pixel card for the current day of the week and lets the user show, save or
 * share it. After a two-second loading screen, the timer in onCreate makes this activity the click
 * listener for every button and draws a first card from the background, title, star and day
 * bitmaps. Each of the five paint buttons loads one picture into paintingLeft and paintingRight
 * and calls renderImage, which redraws the card with those pictures and the text from inputText
 * into composedBitmap, shown in dayView. The save and send branches compress whatever
 * composedBitmap holds to JPEG, either into the shared image collection or into a private file
 * offered through a share chooser.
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

public final class Image03 extends Activity implements View.OnClickListener {

    /**
     * loadingLayout stays visible and contentLayout stays hidden until the timer started in
     * onCreate finishes.
     */
    public LinearLayout loadingLayout, contentLayout;
    public ImageView dayView;
    public EditText inputText;
    /**
     * These bitmaps are shared by the timer callback, renderImage and the save and send branches;
     * composedBitmap is the canvas target and the image that is saved and shared, and each render
     * replaces it with a new bitmap.
     */
    public Bitmap backgroundBitmap, dayBitmap, paintingLeft, paintingRight, titleBitmap, starBitmap, composedBitmap, displayBitmap;

    public Paint paint;
    public Canvas canvas;

    public String messageText;

    public File imagesDir, imageFile;
    public Uri imageUri;

    /**
     * Set once per instance in the initializer below, using Calendar numbering from 1 (SUNDAY) to
     * 7 (SATURDAY), so an activity left open past midnight keeps the earlier day.
     */
    public final Integer dayOfWeek;
    public final String timestamp;
    /**
     * The timestamp uses the yyyyMMdd_HHmmss pattern, so every save and share from the same
     * instance reuses one file name.
     */
    public final String fileName;

    {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = (calendar != null) ? calendar.get(Calendar.DAY_OF_WEEK) : null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        timestamp = sdf.format(new Date());
        fileName = timestamp + ".jpg";
    }

    /**
     * Expects onClick to have loaded paintingLeft and paintingRight and the timer to have found
     * inputText before this is called.
     */
    public final void renderImage() {

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img03);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);

        messageText = inputText.getText().toString();
        // A fresh bitmap on each call keeps pictures and text from an earlier render from piling
        // up, and every offset below is in this 500 by 380 pixel space.
        composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        loadDayBitmap();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(composedBitmap);
        // The drawing order sets the layering: background first, then the two pictures, then the
        // title, star and day bitmaps, with the text drawn last on top.
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

        if (canvas != null) {
            // At y -40 the top 40 pixels of the left picture fall outside the card, and the right
            // picture starts at x 400.
            canvas.drawBitmap(paintingLeft, 0, -40, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(paintingRight, 400, -10, paint);
        }

        if (canvas != null) {
            canvas.drawBitmap(titleBitmap, 0, 0, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(starBitmap, 320, 0, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(dayBitmap, 355, 55, paint);
        }

        messageText = inputText.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35.0f);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0f);

        // Text wraps at 480 pixels and is centred within that width; because the layout is drawn
        // from x 0, lines centre on x 240 of the 500-pixel card. Line spacing 1.0 with no padding
        // makes the layout height the sum of its line heights.
        Layout staticLayout = StaticLayout.Builder.obtain(messageText, 0, messageText.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();

        // Rodape...
        canvas.save();
        // Moves the origin so the bottom of the text meets the bottom of the card, for example a
        // layout 80 pixels tall starts at y 300. Text taller than 380 pixels gives a negative
        // offset, so its top lines fall outside the card.
        canvas.translate(0, canvas.getHeight() - staticLayout.getHeight() - 0);
        staticLayout.draw(canvas);
    }

    /**
     * Chooses dayBitmap from dayOfWeek; if dayOfWeek is null or outside 1 to 7, dayBitmap keeps
     * its previous value, which is null on first use.
     */
    public final void loadDayBitmap() {

        if (dayOfWeek != null) {

            if (dayOfWeek == 1) {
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

            }
        }

    }

    /**
     * Dispatches on the clicked view's id; paint buttons re-render at once, save writes directly,
     * and the camera, menu and share branches only fill intent, which is started once at the end.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();

        if (id == R.id.paint1) {
            // The same drawable goes on both sides, and it is decoded again on every click.
            paintingLeft = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            paintingRight = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);

            renderImage();
            // displayBitmap points at the new composedBitmap, so dayView shows the render that was
            // just built.
            displayBitmap = composedBitmap;
            dayView.setImageBitmap(displayBitmap);

        } else if (id == R.id.paint2) {

            paintingLeft = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            paintingRight = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);

            renderImage();
            displayBitmap = composedBitmap;
            dayView.setImageBitmap(displayBitmap);

        } else if (id == R.id.paint3) {

            paintingLeft = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            paintingRight = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);

            renderImage();
            displayBitmap = composedBitmap;
            dayView.setImageBitmap(displayBitmap);

        } else if (id == R.id.paint4) {
            paintingLeft = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            paintingRight = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);

            renderImage();
            displayBitmap = composedBitmap;
            dayView.setImageBitmap(displayBitmap);

        } else if (id == R.id.paint5) {
            paintingLeft = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            paintingRight = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);

            renderImage();
            displayBitmap = composedBitmap;
            dayView.setImageBitmap(displayBitmap);

        } else if (id == R.id.getCam) {

            intent = new Intent(this, CamCapture.class);

        } else if (id == R.id.icMenu) {
            intent = new Intent(this, MenuImages.class);
        } else if (id == R.id.saveImage) {

            // Saves whatever composedBitmap currently holds, which is the text-free first card
            // from onCreate if no paint button was pressed.
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            // The success toast is built in advance and shown only after the write finishes
            // without an exception.
            Toast mensagemBox = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

            try {

                int sdkVersion = Build.VERSION.SDK_INT;

                // From Android Q on, RELATIVE_PATH puts the entry under Pictures; the older branch
                // leaves the location to MediaStore. An exception from insert, opening the stream
                // or writing ends up in the catch below.
                if (sdkVersion >= Build.VERSION_CODES.Q) {

                    // The display name is the savedImage string, an underscore and fileName, so
                    // repeated saves ask for the same name.
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    OutputStream outputStream = contentResolver.openOutputStream(imageUri);
                    if (composedBitmap != null) {
                        composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();

                } else {

                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    OutputStream outputStream = contentResolver.openOutputStream(imageUri);
                    if (composedBitmap != null) {
                        composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();

                }

                mensagemBox.show();

            } catch (Exception e) {

                // Any failure while saving shows the nosaveImage message instead of the success
                // toast.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.sendImage) {

            // The label lets a failed mkdirs leave the try block and skip the write; imageUri then
            // keeps whatever value it had from an earlier share.
            createImage:
            try {

                // The folder is inside the app's private files directory, so other apps can reach
                // the file only through the FileProvider URI built below.
                imagesDir = new File(getFilesDir(), "images");

                // Verifique se o diretório já existe, senão, tente criá-lo
                if (!imagesDir.exists()) {
                    if (!imagesDir.mkdirs()) {
                        break createImage;
                    }
                }

                // The leading slash is needed because the name is joined to the directory path as
                // a plain string below, and new File(imagesDir, imageFileName) names the same
                // file.
                String imageFileName = "/" + timestamp + ".jpg";

                FileOutputStream outputStream = new FileOutputStream(imagesDir + imageFileName);
                if (composedBitmap != null) {
                    composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.close();

                imageFile = new File(imagesDir, imageFileName);

                // This authority must match the one declared for the FileProvider, or
                // getUriForFile cannot build the content URI.
                String authority = getPackageName() + ".fileprovider";

                imageUri = FileProvider.getUriForFile(this, authority, imageFile);

            } catch (IOException e) {
                e.printStackTrace();
                // Clearing imageUri after an I/O error makes the check below stop the share.
                imageUri = null;
            }

            if (imageUri == null) {
                return;
            }

            // The URI goes into EXTRA_STREAM and ClipData, and the grant flags let the receiving
            // app open that content URI.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            shareIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // setType replaces the type and clears the data set just above, so receivers get the
            // URI through EXTRA_STREAM and ClipData.
            shareIntent.setType("image/*");

            shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));

            ClipData clip = ClipData.newRawUri("", imageUri);
            shareIntent.setClipData(clip);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
        }
        // Only the camera, menu and share branches set intent, and share sets it only after a URI
        // was produced.
        if (intent != null) {
            startActivity(intent);
        }
    }


    /**
     * Shows the loading layout and hides the content. All view lookups and listener wiring wait
     * for the timer, so dayView and inputText stay null and buttons do nothing for the first two
     * seconds.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);

        LinearLayout mainLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);

        contentLayout = findViewById(R.id.layoutContent);
        contentLayout.setVisibility(View.INVISIBLE);

        // With both the duration and the interval at 2000 ms, onTick has no work to do, and
        // everything happens in onFinish.
        CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                dayView = findViewById(R.id.getDay);
                inputText = findViewById(R.id.editText);

                Button botao1 = findViewById(R.id.paint1);
                botao1.setOnClickListener(Image03.this);
                Button botao2 = findViewById(R.id.paint2);
                botao2.setOnClickListener(Image03.this);
                Button botao3 = findViewById(R.id.paint3);
                botao3.setOnClickListener(Image03.this);
                Button botao4 = findViewById(R.id.paint4);
                botao4.setOnClickListener(Image03.this);
                Button botao5 = findViewById(R.id.paint5);
                botao5.setOnClickListener(Image03.this);

                ImageButton imageButton = findViewById(R.id.icMenu);
                imageButton.setOnClickListener(Image03.this);
                ImageButton imageButton2 = findViewById(R.id.getCam);
                imageButton2.setOnClickListener(Image03.this);
                ImageButton imageButton3 = findViewById(R.id.saveImage);
                imageButton3.setOnClickListener(Image03.this);
                ImageButton imageButton4 = findViewById(R.id.sendImage);
                imageButton4.setOnClickListener(Image03.this);

                // Builds the same first layers as renderImage but without pictures or text, so
                // saving or sharing before a paint button is pressed uses this card.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img03);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);

                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(composedBitmap);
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

                if (dayView != null) {
                    dayView.setImageBitmap(composedBitmap);
                }
            }


        };
        countDownTimer.start();

    }
}
