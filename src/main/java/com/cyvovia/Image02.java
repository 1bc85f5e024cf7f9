/*
 * Builds a 500x380 picture from drawable layers (a background, title, star, a badge for the day of
 * the week and a chosen frame) with the user's typed text centred along the bottom. It shows the
 * picture as a preview and can save it to the shared image collection or share it through a
 * chooser. The constructor records the day and a timestamp once. onCreate shows a loading layout
 * for two seconds, then wires every button and draws a first picture with no frame or text. Each
 * frame button loads a frame and calls renderImage, which redraws canvasBitmap from scratch;
 * saving and sharing both use whatever canvasBitmap last held.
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

public final class Image02 extends Activity implements View.OnClickListener {

    /**
     * The two layouts swap visibility once the start-up timer finishes.
     */
    public LinearLayout loadingLayout, contentLayout;

    /**
     * Each is decoded from a drawable except canvasBitmap, the composed output, and previewBitmap,
     * which points at the same bitmap shown in dayImage. Only the frame buttons set frameBitmap
     * and overlayBitmap, and renderImage draws both, so renderImage relies on a frame button
     * having run first.
     */
    public Bitmap
        backgroundBitmap,
        titleBitmap,
        starBitmap,
        dayBitmap,
        frameBitmap,
        previewBitmap,
        overlayBitmap,
        canvasBitmap;
    /**
     * Both stay null until the timer's onFinish looks them up; the click listeners are registered
     * in the same place, so no click can reach onClick earlier.
     */
    public ImageView dayImage;
    public EditText inputText;
    public Canvas canvas;
    public Paint paint;
    public String text;

    /**
     * A Calendar constant from 1 (Sunday) to 7 (Saturday), taken at construction, so the badge
     * shows the day the screen was created rather than the day it is redrawn.
     */
    public final Integer dayOfWeek;
    public final String timestamp;
    /**
     * Built from the pattern yyyyMMdd_HHmmss plus ".jpg" and fixed for the life of this instance,
     * so every save from one screen uses the same display name.
     */
    public final String fileName;
    /**
     * Set by saveAndShareImage; imageUri keeps its value between calls.
     */
    public File imagesDir;
    public File imageFile;
    public Uri imageUri;

    // Construtor
    public Image02() {
        Calendar calendar = Calendar.getInstance();
        // The int is boxed, so dayOfWeek is null only when calendar is null, and loadDayBitmap
        // then leaves dayBitmap unset.
        this.dayOfWeek = (calendar != null) ? calendar.get(Calendar.DAY_OF_WEEK) : null;
        this.timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        this.fileName = this.timestamp + ".jpg";
    }

    /**
     * Layers are painted in order and later ones cover earlier ones: background at the origin,
     * frame at (0,-40), the same image again at (400,-10), title at the origin, star at (320,0)
     * and day badge at (355,55), then the text.
     */
    public final void renderImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img02);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);

        text = inputText.getText().toString();

        // A fresh bitmap on every call stops the previous frame or text from showing through the
        // new drawing.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        // Must come before the day badge is drawn, since that call is what sets dayBitmap.
        loadDayBitmap();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

        if (canvas != null) {
            canvas.drawBitmap(frameBitmap, 0, -40, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(overlayBitmap, 400, -10, paint);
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

        text = inputText.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35.0f);
        textPaint.setColor(Color.YELLOW);
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1f);

        // Wraps the text to lines no wider than 480 px, each centred within that width. Because
        // the layout starts at x = 0 on a 500 px canvas, the centre line falls at x = 240, not
        // 250.
        Layout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0f, 1f).setIncludePad(false).build();

        canvas.save();
        // Moves the origin down by the canvas height minus the text height, so the last line
        // touches the bottom edge. With text 80 px tall, for example, drawing starts at y = 380 -
        // 80 = 300.
        canvas.translate(0, canvas.getHeight() - staticLayout.getHeight() - 0);
        staticLayout.draw(canvas);
    }

    /**
     * Maps dayOfWeek to one of seven drawables and decodes it into dayBitmap. If dayOfWeek is null
     * or matches no day, dayBitmap keeps its old value.
     */
    public final void loadDayBitmap() {
        Resources resources = null;
        int resourceId = -1;

        if (dayOfWeek != null) {
            if (dayOfWeek == Calendar.SUNDAY) {
                resources = this.getResources();
                resourceId = R.drawable.dom;
            } else if (dayOfWeek == Calendar.MONDAY) {
                resources = this.getResources();
                resourceId = R.drawable.seg;
            } else if (dayOfWeek == Calendar.TUESDAY) {
                resources = this.getResources();
                resourceId = R.drawable.ter;
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                resources = this.getResources();
                resourceId = R.drawable.qua;
            } else if (dayOfWeek == Calendar.THURSDAY) {
                resources = this.getResources();
                resourceId = R.drawable.qui;
            } else if (dayOfWeek == Calendar.FRIDAY) {
                resources = this.getResources();
                resourceId = R.drawable.sex;
            } else if (dayOfWeek == Calendar.SATURDAY) {
                resources = this.getResources();
                resourceId = R.drawable.sab;
            }

            // resourceId stays at -1 when no branch matched, so this check skips decoding.
            if (resources != null && resourceId != -1) {
                dayBitmap = BitmapFactory.decodeResource(resources, resourceId);
            }
        }
    }

    /**
     * The five frame buttons differ only in which drawable they load into both frameBitmap and
     * overlayBitmap before redrawing and showing the result. getCam and icMenu open other screens;
     * save and send act on the current canvasBitmap.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.paint1) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            renderImage();
            // Points previewBitmap at the same object as canvasBitmap, with no copy made.
            previewBitmap = (canvasBitmap);
            dayImage.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint2) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            renderImage();
            previewBitmap = (canvasBitmap);
            dayImage.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint3) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            renderImage();
            previewBitmap = (canvasBitmap);
            dayImage.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint4) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            renderImage();
            previewBitmap = (canvasBitmap);
            dayImage.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.paint5) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            renderImage();
            previewBitmap = (canvasBitmap);
            dayImage.setImageBitmap(previewBitmap);
        } else if (v.getId() == R.id.getCam) {
            Intent intent = new Intent(this, CamCapture.class);
            startActivity(intent);
        } else if (v.getId() == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        } else if (v.getId() == R.id.saveImage) {
            // Without a frame choice, this saves the first picture drawn in onFinish.
            saveCanvasImage(canvasBitmap);
        } else if (v.getId() == R.id.sendImage) {
            saveAndShareImage();
        }
    }

    /**
     * Adds a row to the external images table, opens a stream to it and writes the bitmap as a
     * JPEG at quality 90. On Android Q and later, RELATIVE_PATH puts the file under Pictures; the
     * older branch leaves the location to the provider. Any exception in the try block, including
     * a failed insert or stream open, shows the failure message in place of the success toast.
     */
    private void saveCanvasImage(Bitmap b) {
        ContentValues contentValues = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        // Built here but shown only after the stream closes without throwing.
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The display name is the savedImage string, an underscore, then fileName.
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                OutputStream outputStream = contentResolver.openOutputStream(imageUri);
                // Compression runs only when a bitmap was passed.
                if (b != null) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.close();
            } else {
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                OutputStream outputStream = contentResolver.openOutputStream(imageUri);
                if (b != null) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.close();
            }
            toast.show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes canvasBitmap as a JPEG to an images folder inside the app's private files, then turns
     * the file into a content URI through FileProvider with the authority package name plus
     * ".fileprovider". That authority must match a provider declared for the app.
     */
    private void saveAndShareImage() {
        try {
            imagesDir = (new File(this.getFilesDir(), "images"));
            String fileName = "/" + this.timestamp + ".jpg";
            // Writing goes ahead only if the directory already exists or is created now.
            if (imagesDir.exists() || imagesDir.mkdirs()) {
                FileOutputStream outputStream = new FileOutputStream(imagesDir + fileName);
                if (canvasBitmap != null) {
                    canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.close();
                imageFile = (new File(imagesDir, fileName));
                String authority = this.getPackageName() + ".fileprovider";
                imageUri = FileProvider.getUriForFile(this, authority, imageFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            imageUri = null;
        }

        // imageUri is a field; a failed write clears it, so the URI from an earlier share is not
        // sent again.
        if (imageUri != null) {
            // The URI goes in both the stream extra and the ClipData, and the read/write grant
            // flags then let the chosen app open the private file.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            shareIntent.setDataAndType(imageUri, this.getContentResolver().getType(imageUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            shareIntent.setClipData((ClipData.newRawUri("", imageUri)));
            shareIntent.addFlags((Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            // Opens a chooser titled with app_title so the user picks the target app.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_title)));
        }
    }

    /**
     * Inflates the image01 layout and hides the content behind the loading layout. The interval
     * and total are both 2000 ms, so onTick does no work and onFinish does all the setup after two
     * seconds.
     */
    @Override
    public final void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.image01);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        contentLayout.setVisibility(View.INVISIBLE);

        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                dayImage = findViewById(R.id.getDay);
                inputText = findViewById(R.id.editText);

                Button button1 = findViewById(R.id.paint1);
                button1.setOnClickListener(Image02.this);
                Button button2 = findViewById(R.id.paint2);
                button2.setOnClickListener(Image02.this);
                Button button3 = findViewById(R.id.paint3);
                button3.setOnClickListener(Image02.this);
                Button button4 = findViewById(R.id.paint4);
                button4.setOnClickListener(Image02.this);
                Button button5 = findViewById(R.id.paint5);
                button5.setOnClickListener(Image02.this);

                ImageButton imageButtonMenu = findViewById(R.id.icMenu);
                imageButtonMenu.setOnClickListener(Image02.this);
                ImageButton imageButtonCam = findViewById(R.id.getCam);
                imageButtonCam.setOnClickListener(Image02.this);
                ImageButton imageButtonSave = findViewById(R.id.saveImage);
                imageButtonSave.setOnClickListener(Image02.this);
                ImageButton imageButtonSend = findViewById(R.id.sendImage);
                imageButtonSend.setOnClickListener(Image02.this);

                // Draws the same layers as renderImage except the frame, overlay and text, so the
                // first preview has no frame.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img02);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(canvasBitmap);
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
                // Shows the first picture only if the preview view was found in the layout.
                if (dayImage != null) {
                    dayImage.setImageBitmap(canvasBitmap);
                }
            }
        }.start();

    }
}
