/*
 * Builds a 500 by 380 greeting image and lets the user view, save or share it. After a two-second
 * loading screen, the timer in onCreate binds the views and buttons and draws a first composite of
 * background, title, star and day-of-week picture. Each frame button then puts one frame bitmap in
 * both side fields and calls drawImage, which redraws every layer plus the typed text on a fresh
 * bitmap. canvasBitmap is the shared result: the save branch writes it to MediaStore, and the send
 * branch writes it to a private file shared through FileProvider.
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

/**
 * Acts as its own click listener, and keeps all drawing state in public fields that later calls
 * overwrite rather than reuse.
 */
public final class Image10 extends Activity implements View.OnClickListener {
    public ImageView dayImageView;
    public EditText editText;
    public Canvas canvas;
    public Bitmap backgroundBitmap;
    /**
     * The frame buttons decode the same drawable into both the left and right frame, and must set
     * them before drawImage runs, because drawImage draws both without checking for null.
     */
    public Bitmap leftFrameBitmap;
    public Bitmap rightFrameBitmap;
    public Bitmap titleBitmap;
    public Bitmap starBitmap;
    public Bitmap dayBitmap;
    /**
     * Holds the latest composite and is replaced by a new bitmap on every draw. Save and send both
     * read it, so they write whatever was drawn last, which is the frameless first composite if no
     * frame button was pressed.
     */
    public Bitmap canvasBitmap;
    public Paint paint;
    /**
     * After a frame button this refers to the same bitmap object as canvasBitmap.
     */
    public Bitmap selectedBitmap;
    public File imagesDir, imageFile;
    public Uri imageUri;
    public String dayText;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    /**
     * Uses Calendar numbering, from 1 for Sunday to 7 for Saturday. It is null only when
     * Calendar.getInstance returns null, and then no day picture is loaded.
     */
    public final Integer dayOfWeek;
    /**
     * Fixed when the activity object is created, so every save and share from one instance uses
     * the same name: the yyyyMMdd_HHmmss pattern gives 15 characters, and fileName adds .jpg.
     */
    public final String timeStamp;
    public final String fileName;

    public Image10() {
        Calendar calendar = Calendar.getInstance();
        this.dayOfWeek = calendar != null ? calendar.get(Calendar.DAY_OF_WEEK) : null;
        this.timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        this.fileName = timeStamp.concat(".jpg");
    }

    /**
     * Picks one of seven drawables by day number. A null or out-of-range value leaves dayBitmap
     * unchanged, so on a first call it stays null.
     */
    public final void loadDayBitmap() {
        if (this.dayOfWeek != null && this.dayOfWeek == 1) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        }

        if (this.dayOfWeek != null && this.dayOfWeek == 2) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        }

        if (this.dayOfWeek != null && this.dayOfWeek == 3) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        }

        if (this.dayOfWeek != null && this.dayOfWeek == 4) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        }

        if (this.dayOfWeek != null && this.dayOfWeek == 5) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        }

        if (this.dayOfWeek != null && this.dayOfWeek == 6) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        }

        if (this.dayOfWeek != null && this.dayOfWeek == 7) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    /**
     * Needs editText bound and both frames set, which holds only when a frame button calls it
     * after the loading timer. It decodes the fixed layers again on each call and paints them in
     * order, so later layers cover earlier ones: background, left frame, right frame, title, star,
     * day picture, then text.
     */
    public final void drawImage() {
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img10);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        this.starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star05);
        this.dayText = this.editText.getText().toString();

        // Creates a new bitmap on each call, so the image view keeps the previous picture until
        // the caller passes it this one.
        this.canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        this.loadDayBitmap();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.canvas = new Canvas(this.canvasBitmap);
        this.canvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, this.paint);
        // The left frame starts 40 px above the top edge. The right frame starts at x 400, leaving
        // it the last 100 px of the 500 px width, and 10 px above the top.
        if (this.canvas != null) {this.canvas.drawBitmap(this.leftFrameBitmap, 0.0f, -40.0f, this.paint);}
        if (this.canvas != null) {this.canvas.drawBitmap(this.rightFrameBitmap, 400.0f, -10.0f, this.paint);}
        if (this.canvas != null) {this.canvas.drawBitmap(this.titleBitmap, 0.0f, 0.0f, this.paint);}
        if (this.canvas != null) {this.canvas.drawBitmap(this.starBitmap, 320.0f, 0.0f, this.paint);}
        // The day picture sits at 355,55, to the right of the star drawn at x 320.
        if (this.canvas != null) {this.canvas.drawBitmap(this.dayBitmap, 355.0f, 55.0f, this.paint);}

        this.dayText = this.editText.getText().toString();

        // Size 35 in yellow; the black shadow below is offset one pixel right and one pixel up.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35.0f);
        textPaint.setColor(Color.YELLOW);
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0f);
        // Text wraps at 480 px. Centered lines are centered in a 480 px box starting at x 0, so
        // around x 240 rather than the canvas middle at 250. Without include-pad, the layout
        // height is just the line heights.
        Layout staticLayout = StaticLayout.Builder.obtain(this.dayText, 0, this.dayText.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();
        this.canvas.save();
        // Places the name text at the bottom of the image
        this.canvas.translate(0.0f, this.canvas.getHeight() - staticLayout.getHeight() - 0.0f);
        staticLayout.draw(this.canvas);
    }

    /**
     * Dispatches on the view id, and only buttons bound in the timer's onFinish reach it. The five
     * frame branches differ only in the drawable, and each shows the new composite at once.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.paint1) {
            this.leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            this.drawImage();
            this.selectedBitmap = this.canvasBitmap;
            this.dayImageView.setImageBitmap(this.selectedBitmap);
        } else if (v.getId() == R.id.paint2) {
            this.leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            this.drawImage();
            this.selectedBitmap = this.canvasBitmap;
            this.dayImageView.setImageBitmap(this.selectedBitmap);
        } else if (v.getId() == R.id.paint3) {
            this.leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            this.drawImage();
            this.selectedBitmap = this.canvasBitmap;
            this.dayImageView.setImageBitmap(this.selectedBitmap);
        } else if (v.getId() == R.id.paint4) {
            this.leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            this.drawImage();
            this.selectedBitmap = this.canvasBitmap;
            this.dayImageView.setImageBitmap(this.selectedBitmap);
        } else if (v.getId() == R.id.paint5) {
            this.leftFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            rightFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            this.drawImage();
            this.selectedBitmap = this.canvasBitmap;
            this.dayImageView.setImageBitmap(this.selectedBitmap);
        } else if (v.getId() == R.id.getCam) {
            // Opens the camera screen on top of this one without finishing this activity.
            startActivity(new Intent(this, CamCapture.class));
        } else if (v.getId() == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        } else if (v.getId() == R.id.saveImage) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                OutputStream outputStream;
                Uri imageUri;
                // From Android 10, relative_path places the entry under Pictures. Older versions
                // get only a name and a type, and the media provider chooses the location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The display name is the saved-image label, an underscore, then fileName, in
                    // the form label_yyyyMMdd_HHmmss.jpg.
                    contentValues.put("_display_name", (getResources().getString(R.string.savedImage) + "_" + this.fileName));
                    contentValues.put("mime_type", "image/jpeg");
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);

                    imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputStream = contentResolver.openOutputStream(imageUri);
                    if (outputStream == null) {
                        // throw null raises a NullPointerException, so a stream that fails to open
                        // ends in the failure toast below, like any other exception.
                        throw null;
                    }

                    if (this.canvasBitmap != null) {
                        // Writes JPEG at quality 90 out of 100.
                        this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                } else {
                    contentValues.put("_display_name", (getResources().getString(R.string.savedImage) + "_" + this.fileName));
                    contentValues.put("mime_type", "image/jpeg");
                    imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputStream = contentResolver.openOutputStream(imageUri);
                    if (outputStream == null) {
                        throw null;
                    }
                    if (this.canvasBitmap != null) {
                        this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                }
                // The success toast shows only after close returns without an exception.
                outputStream.close();

                toast.show();
            } catch (Exception ignored) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.sendImage) {
            try {
                // Stores the image in an images folder inside the app's private files directory,
                // and FileProvider exposes it as a content URI for the receiving app.
                this.imagesDir = new File(this.getFilesDir(), "images");
                // If the folder cannot be created, an earlier shared image is sent again
                if (this.imagesDir.exists() || this.imagesDir.mkdirs()) {
                    // Uses the same name on every tap within one activity instance, so each share
                    // overwrites the previous file.
                    String fileName = "/" + this.timeStamp + ".jpg";
                    // The folder path plus the slash-prefixed name gives the full path, and the
                    // File built from imagesDir and fileName below points to the same file.
                    FileOutputStream outputStream = new FileOutputStream(this.imagesDir + fileName);
                    if (this.canvasBitmap != null) {
                        this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();

                    this.imageFile = new File(this.imagesDir, fileName);
                    // The authority is the package name plus .fileprovider, and the URI names
                    // imageFile through that provider.
                    String authority = this.getPackageName() + ".fileprovider";
                    this.imageUri = FileProvider.getUriForFile(this, authority, this.imageFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write clears the URI, so the check below skips sharing.
                this.imageUri = null;
            }

            if (this.imageUri == null) {
                return;
            }

            // The URI travels in EXTRA_STREAM and in ClipData, and the read and write grant flags
            // let the chosen app open it.
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.putExtra("output", this.imageUri);
            shareIntent.setDataAndType(this.imageUri, getContentResolver().getType(this.imageUri));
            shareIntent.putExtra("android.intent.extra.STREAM", this.imageUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
            shareIntent.setClipData(ClipData.newRawUri("", this.imageUri));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The chooser title and the extra title both come from the app title string.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_title)));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.image01);

        LinearLayout linearLayout = this.findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE, so the content keeps its layout space while the loading screen shows.
        contentLayout.setVisibility(View.INVISIBLE);
        // Shows the content once the loading screen has been displayed for two seconds
        new CountDownTimer(2000L, 2000L) {
            @Override
            public final void onFinish() {
                // Views and listeners are bound only here, so until the timer fires editText and
                // dayImageView are null and no button responds.
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                dayImageView = findViewById(R.id.getDay);
                editText = findViewById(R.id.editText);
                findViewById(R.id.paint1).setOnClickListener(Image10.this);
                findViewById(R.id.paint2).setOnClickListener(Image10.this);
                findViewById(R.id.paint3).setOnClickListener(Image10.this);
                findViewById(R.id.paint4).setOnClickListener(Image10.this);
                findViewById(R.id.paint5).setOnClickListener(Image10.this);
                findViewById(R.id.icMenu).setOnClickListener(Image10.this);
                findViewById(R.id.getCam).setOnClickListener(Image10.this);
                findViewById(R.id.saveImage).setOnClickListener(Image10.this);
                findViewById(R.id.sendImage).setOnClickListener(Image10.this);

                // Draws the first composite without frames or text, so a save or send before any
                // frame button outputs this version.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img10);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star05);
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                loadDayBitmap();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(canvasBitmap);
                canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);
                if (canvas != null) {canvas.drawBitmap(titleBitmap, 0f, 0f, paint);}
                if (canvas != null) {canvas.drawBitmap(starBitmap, 320f, 0f, paint);}
                if (canvas != null) {canvas.drawBitmap(dayBitmap, 355f, 55f, paint);}
                if (dayImageView != null) {
                    dayImageView.setImageBitmap(canvasBitmap);
                }
            }

            // The interval equals the total time, so ticks do nothing and only onFinish does work.
            @Override
            public final void onTick(long millisUntilFinished) {}
        }.start();
    }
}
