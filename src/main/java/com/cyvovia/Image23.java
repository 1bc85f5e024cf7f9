/*
 * Builds a 500 by 380 greeting image from drawable layers, lets the user pick a layer set and
 * caption, then saves it to the shared picture collection or shares it through a chooser. onCreate
 * shows a loading panel for two seconds, then wires every button to onClick and draws a first
 * image with background, title, star and weekday layers only. Each layer button in onClick sets
 * frameBitmap and overlayBitmap and then calls composeImage, which redraws every layer plus the
 * caption into a fresh composedBitmap. The save and share branches both read composedBitmap, so
 * they write whatever was last composed.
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

/**
 * Serves as its own click listener, so onClick separates the buttons by view id.
 */
public final class Image23 extends Activity implements View.OnClickListener {


    // Day of week
    public final Integer dayOfWeek;

    // Date and Time
    public final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    /**
     * Derived from timestamp once per instance, so every save from one screen visit gets the same
     * display name.
     */
    public final String fileName = timestamp + ".jpg";
    /**
     * Set by the share branch to the file that was written into the images folder.
     */
    public File imageFile;

    // Container images
    public File imagesDir;

    // ImageView
    public Bitmap displayBitmap;
    /**
     * Assigned only in the timer's onFinish, so it is null for the first two seconds.
     */
    public ImageView imageView;
    /**
     * Replaced by a new 500 by 380 ARGB_8888 bitmap on every compose, which is about 760,000 bytes
     * at 4 bytes per pixel.
     */
    public Bitmap composedBitmap;
    public Canvas canvas;
    /**
     * Recreated with anti-aliasing on every compose, and only used to draw the bitmap layers.
     */
    public Paint paint;

    // Background
    public Bitmap backgroundBitmap;

    // Frame
    public Bitmap frameBitmap;

    // Overlay
    public Bitmap overlayBitmap;

    // Title
    public Bitmap titleBitmap;

    // Star
    public Bitmap starBitmap;

    // Day of Week
    public Bitmap dayBitmap;

    // Name text
    public String text;
    /**
     * Read by composeImage as the caption; it is found in onFinish before any listener exists that
     * could call composeImage.
     */
    public EditText editText;

    // Shared image
    public Uri imageUri;

    // Timer
    public LinearLayout loadingLayout;
    /**
     * Hidden until the timer finishes, while loadingLayout is shown in its place.
     */
    public LinearLayout contentLayout;


    /**
     * The weekday is read once when the activity is constructed, so a screen left open past
     * midnight keeps the old day's picture.
     */
    public Image23() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK ranges from 1 for SUNDAY to 7 for SATURDAY, and loadDayBitmap maps
        // each of these to a drawable.
        dayOfWeek = calendar != null ? Integer.valueOf(calendar.get(Calendar.DAY_OF_WEEK)) : null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);
        LinearLayout linear = findViewById(R.id.linearLayout);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE keeps the content's space in the layout, so showing it later does not shift
        // the loading area's siblings.
        contentLayout.setVisibility(View.INVISIBLE);

        // A single interval equal to the total makes this a plain two-second delay, and all view
        // setup waits for onFinish.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                imageView = findViewById(R.id.getDay);
                editText = findViewById(R.id.editText);

                // Paints
                Button paint1 = findViewById(R.id.paint1);
                // The layer buttons only become clickable here, so composeImage cannot run before
                // editText and imageView are set.
                paint1.setOnClickListener(Image23.this);
                Button paint2 = findViewById(R.id.paint2);
                paint2.setOnClickListener(Image23.this);
                Button paint3 = findViewById(R.id.paint3);
                paint3.setOnClickListener(Image23.this);
                Button paint4 = findViewById(R.id.paint4);
                paint4.setOnClickListener(Image23.this);
                Button paint5 = findViewById(R.id.paint5);
                paint5.setOnClickListener(Image23.this);

                // IcImageButton
                ImageButton icMenu = findViewById(R.id.icMenu);
                icMenu.setOnClickListener(Image23.this);
                ImageButton getCam = findViewById(R.id.getCam);
                getCam.setOnClickListener(Image23.this);
                ImageButton saveImage = findViewById(R.id.saveImage);
                saveImage.setOnClickListener(Image23.this);
                ImageButton sendImage = findViewById(R.id.sendImage);
                sendImage.setOnClickListener(Image23.this);

                // Background
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img23);

                // Title
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);

                // Star
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);

                // Composed image
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                // Day of Week
                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(composedBitmap);

                // Drawing order decides what ends up on top: background first, then title, star at
                // x 320 and weekday at (355, 55).
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                if (canvas != null) {
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }
                if (canvas != null) {
                    canvas.drawBitmap(starBitmap, 320, 0, paint);
                }
                if (canvas != null) {
                    // dayBitmap stays null if dayOfWeek is null, because loadDayBitmap then
                    // assigns nothing.
                    canvas.drawBitmap(dayBitmap, 355, 55, paint);
                }
                if (imageView != null) {
                    imageView.setImageBitmap(composedBitmap);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Nothing to do while counting down
            }
        }.start();
    }

    /**
     * Rebuilds the whole image from scratch, so the result depends only on the current frame,
     * overlay, weekday and caption. frameBitmap and overlayBitmap must already be set, which the
     * layer buttons in onClick do just before calling this method.
     */
    public final void composeImage() {
        // Background drawables
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img23);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);
        text = editText.getText().toString();

        // A new bitmap is used on each call, so a bitmap already handed to the ImageView is not
        // drawn over.
        composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        // Day of Week
        loadDayBitmap();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(composedBitmap);

        canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);

        if (canvas != null) {
            // The frame is shifted up 40 pixels, so its top 40 rows fall outside the canvas.
            canvas.drawBitmap(frameBitmap, 0f, -40f, paint);
        }

        if (canvas != null) {
            // The same image is drawn again at x 400 and y -10, so only its left 100 columns can
            // show on the 500-pixel-wide canvas.
            canvas.drawBitmap(overlayBitmap, 400f, -10f, paint);
        }

        if (canvas != null) {
            // Title, star and weekday are drawn after the frame and overlay, so they stay on top
            // of them.
            canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
        }

        if (canvas != null) {
            canvas.drawBitmap(starBitmap, 320f, 0f, paint);
        }

        if (canvas != null) {
            canvas.drawBitmap(dayBitmap, 355f, 55f, paint);
        }

        text = editText.getText().toString();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // White text with a one-pixel black shadow and a one-pixel stroke keeps the caption
        // readable on any background.
        textPaint.setTextSize(35f);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1f);

        // Wraps the caption to 480 pixels and centres each line within that width, so the text is
        // centred on x 240, not on the 250 midpoint of the bitmap. An empty caption gives a layout
        // with no visible text.
        StaticLayout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)
            .build();

        float textX = 0f;
        float textY = 0f;

        canvas.save();
        // Moves the origin so the bottom of the text block lands on the bitmap's bottom edge. For
        // example, a 40-pixel-tall layout is drawn from y 380 - 40 - 0 = 340.
        canvas.translate(textX, canvas.getHeight() - staticLayout.getHeight() - textY);
        staticLayout.draw(canvas);
    }

    /**
     * Picks one of seven weekday drawables from dayOfWeek. When no branch matches, dayBitmap keeps
     * whatever value it had before.
     */
    public final void loadDayBitmap() {
        if (dayOfWeek != null && dayOfWeek == Calendar.SUNDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        } else if (dayOfWeek != null && dayOfWeek == Calendar.MONDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        } else if (dayOfWeek != null && dayOfWeek == Calendar.TUESDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        } else if (dayOfWeek != null && dayOfWeek == Calendar.WEDNESDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        } else if (dayOfWeek != null && dayOfWeek == Calendar.THURSDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        } else if (dayOfWeek != null && dayOfWeek == Calendar.FRIDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (dayOfWeek != null && dayOfWeek == Calendar.SATURDAY) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the five layer buttons uses one drawable for both frame and overlay, then
        // recomposes and shows the result.
        if (v.getId() == R.id.paint1) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            composeImage();
            // displayBitmap and the ImageView now refer to the same bitmap that save and share
            // will write.
            displayBitmap = composedBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (v.getId() == R.id.paint2) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            composeImage();
            displayBitmap = composedBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (v.getId() == R.id.paint3) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            composeImage();
            displayBitmap = composedBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (v.getId() == R.id.paint4) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            composeImage();
            displayBitmap = composedBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (v.getId() == R.id.paint5) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            composeImage();
            displayBitmap = composedBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (v.getId() == R.id.getCam) {
            // Both navigation buttons start a new activity without finishing this one.
            startActivity(new Intent(this, CamCapture.class));
        } else if (v.getId() == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        } else if (v.getId() == R.id.saveImage) {
            // Images Values
            final ContentValues values = new ContentValues();
            final ContentResolver resolver = getContentResolver();

            // Toastes
            Toast sucess = Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

            try {
                // Check if the SDK Version is Q or newer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.DISPLAY_NAME,
                        getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    // Any failure in insert, opening the stream or closing it, including a null
                    // Uri, lands in the catch and shows the failure toast.
                    final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    final OutputStream outputStream = resolver.openOutputStream(uri);
                    if (composedBitmap != null) {
                        // JPEG at quality 90. If no image has been composed, nothing is written,
                        // yet the entry is still inserted and the success toast is shown.
                        composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                } else {
                    values.put(MediaStore.Images.Media.DISPLAY_NAME,
                        getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    final OutputStream outputStream = resolver.openOutputStream(uri);
                    if (composedBitmap != null) {
                        composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                }
                sucess.show();
            } catch (final Exception e) {
                Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.sendImage) {
            try {
                // The share copy goes to app-private storage, where only the FileProvider Uri can
                // give another app access.
                imagesDir = new File(getFilesDir(), "images");

                // Without the folder the file is not written and a previously shared Uri is reused
                if (imagesDir.exists() || imagesDir.mkdirs()) {
                    // A local fileName with a leading slash shadows the field, so string
                    // concatenation gives imagesDir/timestamp.jpg, the same file that new
                    // File(imagesDir, fileName) names below.
                    final String fileName = "/" + timestamp + ".jpg";
                    final FileOutputStream outputStream = new FileOutputStream(imagesDir + fileName);

                    if (composedBitmap != null) {
                        composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();

                    imageFile = new File(imagesDir, fileName);
                    // The authority must match the one declared for this app's FileProvider, or
                    // getUriForFile throws.
                    final String authority = getPackageName() + ".fileprovider";
                    imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                }
            } catch (final IOException e) {
                e.printStackTrace();
                // Clearing the Uri after a write failure keeps the chooser below from opening.
                imageUri = null;
            }

            if (imageUri != null) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // setType below replaces this type and clears the data, so the Uri reaches the
                // receiving app through EXTRA_STREAM and the ClipData.
                intent.setDataAndType(imageUri, getContentResolver().getType(imageUri));

                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // Putting the Uri in ClipData lets the grant flags below apply to it, so the
                // chosen app can open the private file.
                intent.setClipData(ClipData.newRawUri("", imageUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                final Intent chooseIntent = Intent.createChooser(intent, getResources().getString(R.string.app_title));
                startActivity(chooseIntent);
            }
        }
    }
}
