/*
 * Builds a 500×380 greeting card bitmap in memory, shows it in an image view, and lets the user
 * save it to the shared picture collection or share it through the system chooser. After a
 * two-second loading screen, the default card is drawn from a background, a title, a star and a
 * badge for the current weekday. The five paint buttons each load one frame graphic and recompose
 * the card with the typed text along the bottom. The bitmap fields are shared state:
 * `composeImage` refills them and replaces `composedBitmap`, and the save and share branches read
 * whatever `composedBitmap` holds at that moment. Two other buttons only open other activities.
 */
package com.cyvovia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public final class Image13 extends Activity implements View.OnClickListener {

    /**
     * Source layers for the card plus the finished result; drawn in the order background, frame,
     * side, title, star, day, so later layers cover earlier ones.
     */
    public @Nullable
    Bitmap backgroundBitmap, titleBitmap, frameBitmap, sideBitmap, starBitmap, dayBitmap, composedBitmap;
    /**
     * Set to `composedBitmap` by each paint button, then pushed to the preview at the end of
     * `onClick`.
     */
    public @Nullable
    Bitmap displayBitmap;
    public @Nullable
    EditText inputText;
    public @Nullable
    String text;
    public @Nullable
    Canvas canvas;
    public @Nullable
    Paint paint;
    public @Nullable
    LinearLayout loadingLayout, contentLayout;
    public @Nullable
    Uri imageUri;
    public @Nullable
    File imageFile, imagesDir;
    public @Nullable
    ImageView previewImage;
    /**
     * `Calendar` weekday from 1 (Sunday) to 7 (Saturday), captured once at construction, so the
     * badge does not change if the activity stays open past midnight.
     */
    public final @Nullable
    Integer dayOfWeek;
    /**
     * Fixed for the life of this instance, so every save and share from one screen reuses the same
     * name.
     */
    public final @NonNull String timestamp;
    public final @NonNull String fileName;

    /**
     * The `yyyyMMdd_HHmmss` pattern gives a 15-character stamp, so `fileName` is 19 characters
     * including ".jpg".
     */
    public Image13() {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar != null ? calendar.get(Calendar.DAY_OF_WEEK) : null;
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        timestamp = dateTimeFormat.format(new Date());
        fileName = timestamp + ".jpg";
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);

        LinearLayout mainLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Objects.requireNonNull(contentLayout);
        // The content stays hidden until the timer finishes, and its buttons get their listeners
        // only then, so no click can reach `onClick` before the views and bitmaps exist.
        contentLayout.setVisibility(View.INVISIBLE);

        // Show the loading screen for two seconds, then build the default card
        int timeCounter = 2000;
        // With interval equal to the total of 2000 ms, `onTick` does no work and only `onFinish`
        // matters; it runs on the main thread, so touching views there is allowed.
        new CountDownTimer(timeCounter, timeCounter) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                Objects.requireNonNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                Objects.requireNonNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);

                previewImage = findViewById(R.id.getDay);
                inputText = findViewById(R.id.editText);

                Button paint1Button = findViewById(R.id.paint1);
                Objects.requireNonNull(paint1Button);
                paint1Button.setOnClickListener(Image13.this);

                Button paint2Button = findViewById(R.id.paint2);
                Objects.requireNonNull(paint2Button);
                paint2Button.setOnClickListener(Image13.this);

                Button paint3Button = findViewById(R.id.paint3);
                Objects.requireNonNull(paint3Button);
                paint3Button.setOnClickListener(Image13.this);

                Button paint4Button = findViewById(R.id.paint4);
                Objects.requireNonNull(paint4Button);
                paint4Button.setOnClickListener(Image13.this);

                Button paint5Button = findViewById(R.id.paint5);
                Objects.requireNonNull(paint5Button);
                paint5Button.setOnClickListener(Image13.this);

                ImageButton createImage = findViewById(R.id.icMenu);
                Objects.requireNonNull(createImage);
                createImage.setOnClickListener(Image13.this);

                ImageButton takePhoto = findViewById(R.id.getCam);
                Objects.requireNonNull(takePhoto);
                takePhoto.setOnClickListener(Image13.this);

                ImageButton saveButton = findViewById(R.id.saveImage);
                Objects.requireNonNull(saveButton);
                saveButton.setOnClickListener(Image13.this);

                ImageButton shareButton = findViewById(R.id.sendImage);
                Objects.requireNonNull(shareButton);
                shareButton.setOnClickListener(Image13.this);

                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img13);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);
                // 500 × 380 pixels at 4 bytes each in ARGB_8888 is 760,000 bytes per card;
                // `composeImage` allocates a fresh one on every call.
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                // Must run before the day layer is drawn below, since that draw requires
                // `dayBitmap` to be non-null.
                loadDayBitmap();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                Objects.requireNonNull(composedBitmap);
                canvas = new Canvas(composedBitmap);

                // The default card has no frame or side layer and no text; those appear only after
                // a paint button is pressed.
                Bitmap background = backgroundBitmap;
                Objects.requireNonNull(background);
                canvas.drawBitmap(background, 0, 0, paint);
                if (canvas != null) {
                    Bitmap title = titleBitmap;
                    Objects.requireNonNull(title);
                    canvas.drawBitmap(title, 0.0f, 0.0f, paint);
                }
                if (canvas != null) {
                    Bitmap star = starBitmap;
                    Objects.requireNonNull(star);
                    canvas.drawBitmap(star, 320.0f, 0.0f, paint);
                }
                if (canvas != null) {
                    Bitmap day = dayBitmap;
                    Objects.requireNonNull(day);
                    // The badge sits at (355, 55), below and to the right of the star drawn at x =
                    // 320 on the top edge.
                    canvas.drawBitmap(day, 355.0f, 55.0f, paint);
                }
                if (previewImage != null) {
                    previewImage.setImageBitmap(composedBitmap);
                }
            }
        }.start();
    }

    /**
     * Picks the badge resource matching `dayOfWeek`; if no branch matches, `dayBitmap` keeps its
     * previous value, which is null on first use and makes the later `requireNonNull` throw.
     */
    public final void loadDayBitmap() {
        if (dayOfWeek != null) {
            if (dayOfWeek == Calendar.SUNDAY) {
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
            } else if (dayOfWeek == Calendar.MONDAY) {
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
            } else if (dayOfWeek == Calendar.TUESDAY) {
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
            } else if (dayOfWeek == Calendar.THURSDAY) {
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
            } else if (dayOfWeek == Calendar.FRIDAY) {
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
            } else if (dayOfWeek == Calendar.SATURDAY) {
                dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
            }
        }
    }

    /**
     * Paint buttons fall through to the preview update at the end; every other branch returns
     * early and leaves the preview as it was.
     */
    @Override
    public void onClick(@NonNull View v) {
        Intent intent;
        int buttonId = v.getId();
        if (buttonId == R.id.paint1) {
            // Frame and side are decoded as two separate bitmaps from the same resource; they must
            // be assigned before `composeImage`, which reads both fields.
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            composeImage();
            displayBitmap = composedBitmap;
        } else if (buttonId == R.id.paint2) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            composeImage();
            displayBitmap = composedBitmap;
        } else if (buttonId == R.id.paint3) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            composeImage();
            displayBitmap = composedBitmap;
        } else if (buttonId == R.id.paint4) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            composeImage();
            displayBitmap = composedBitmap;
        } else if (buttonId == R.id.paint5) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            composeImage();
            displayBitmap = composedBitmap;
        } else if (buttonId == R.id.getCam) {
            intent = new Intent(this, CamCapture.class);
            startActivity(intent);
            return;
        } else if (buttonId == R.id.icMenu) {
            intent = new Intent(this, MenuImages.class);
            startActivity(intent);
            return;
        } else if (buttonId == R.id.saveImage) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Context applicationContext = getApplicationContext();
            Resources resources = getResources();
            // Built up front with the success message but shown only after the JPEG has been
            // written.
            Toast toast = Toast.makeText(applicationContext, resources.getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                ContentValues values;
                Uri imageUri;
                OutputStream outputStream;
                Bitmap bitmap;
                // From Android 10, `RELATIVE_PATH` places the entry under the Pictures collection;
                // the older branch omits that column and otherwise matches step for step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values = contentValues;
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    imageUri = contentResolver.insert
                            (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // A null uri or stream throws here and lands in the catch below, which shows
                    // the failure toast instead of the success one.
                    Objects.requireNonNull(imageUri);
                    outputStream = contentResolver.openOutputStream(imageUri);
                    Objects.requireNonNull(outputStream);
                    bitmap = composedBitmap;
                    // If no card exists yet, compression is skipped, but the stream is still
                    // closed and the success toast still shows.
                    if (bitmap != null) {
                        // Quality 90 on a 0–100 scale; JPEG discards the alpha channel of the ARGB
                        // card.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                    toast.show();
                } else {
                    values = contentValues;
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    imageUri = contentResolver.insert
                            (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Objects.requireNonNull(imageUri);
                    outputStream = contentResolver.openOutputStream(imageUri);
                    Objects.requireNonNull(outputStream);
                    bitmap = composedBitmap;
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                    toast.show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        } else if (buttonId == R.id.sendImage) {
            String pathFile;
            writeFile:
            try {
                // Written under the app's private files directory, which other apps can read only
                // through the `FileProvider` uri built below.
                imagesDir = new File(getFilesDir(), "images");

                // Without the directory nothing new is written; a previously shared uri may still be used
                if (!imagesDir.exists() && !imagesDir.mkdirs()) {
                    break writeFile;
                }
                // Because `timestamp` is fixed per instance, repeated shares overwrite the same
                // file, for example `images/<timestamp>.jpg`.
                pathFile = "/" + timestamp + ".jpg";

                FileOutputStream fileOutputStream = new FileOutputStream(imagesDir + pathFile);

                if (composedBitmap != null) {
                    composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                }
                fileOutputStream.close();
                imageFile = new File(imagesDir, pathFile);
                // Resolves against a `FileProvider` registered under the authority
                // "<package>.fileprovider".
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the field here suppresses the share intent below after a failed write.
                imageUri = null;
            }
            if (imageUri != null) {
                Intent intentSend  = new Intent(Intent.ACTION_SEND);
                intentSend.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The later `setType` replaces this data-and-type pair, so the uri reaches the
                // receiver through `EXTRA_STREAM` and the `ClipData`.
                intentSend.setDataAndType(imageUri, getContentResolver().getType(imageUri));
                intentSend.putExtra(Intent.EXTRA_STREAM, imageUri);
                intentSend.setType("image/*");
                intentSend.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // The grant flags apply to uris in `ClipData`, which lets the chosen app open the
                // private file.
                intentSend.setClipData(ClipData.newRawUri("", imageUri));
                intentSend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooseIntent = Intent.createChooser(intentSend, getResources().getString(R.string.app_title));
                startActivity(chooseIntent);
            }
            return;
        } else {
            return;
        }
        // Reached only from the five paint branches, after `displayBitmap` has been set.
        ImageView preview = previewImage;
        Objects.requireNonNull(preview);
        preview.setImageBitmap(displayBitmap);
    }

    /**
     * Redraws the whole card on a new bitmap each call and leaves updating the preview to the
     * caller. It requires `inputText` to have been bound in `onFinish`, and `frameBitmap` and
     * `sideBitmap` to have been set by the calling branch.
     */
    public final void composeImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img13);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);
        text = inputText.getText().toString();

        composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        loadDayBitmap();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Objects.requireNonNull(composedBitmap);
        canvas = new Canvas(composedBitmap);

        Objects.requireNonNull(backgroundBitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        if (canvas != null) {
            Bitmap frame = frameBitmap;
            Objects.requireNonNull(frame);
            // Offset by −40 px, so the top 40 rows of the frame graphic fall outside the card.
            canvas.drawBitmap(frame, 0.0f, -40.0f, paint);
        }
        if (canvas != null) {
            Bitmap side = sideBitmap;
            Objects.requireNonNull(side);
            // The side graphic starts at x = 400, so at most 100 px of its width fits on the 500
            // px card.
            canvas.drawBitmap(side, 400.0f, -10.0f, paint);
        }
        if (canvas != null) {
            Bitmap title = titleBitmap;
            Objects.requireNonNull(title);
            canvas.drawBitmap(title, 0.0f, 0.0f, paint);
        }
        if (canvas != null) {
            Bitmap star = starBitmap;
            Objects.requireNonNull(star);
            canvas.drawBitmap(star, 320.0f, 0.0f, paint);
        }
        if (canvas != null) {
            Bitmap day = dayBitmap;
            Objects.requireNonNull(day);
            canvas.drawBitmap(day, 355.0f, 55.0f, paint);
        }
        text = inputText.getText().toString();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35.0f);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0f);

        // Text wraps at 480 px and is centered within that width from x = 0, so a single short
        // line is centered at x = 240 rather than at the card's midpoint of 250.
        StaticLayout.Builder textStaticLayout = StaticLayout.Builder.obtain(text, 0, Objects.requireNonNull(text).length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false);
        Layout staticLayout = textStaticLayout.build();

        // Draw the entered text centered along the bottom edge of the card
        Objects.requireNonNull(canvas);
        canvas.save();
        Objects.requireNonNull(canvas);
        // Moves the origin down so the layout's bottom meets the card's bottom edge: for a layout
        // 82 px tall, drawing starts at y = 380 − 82 = 298. Text taller than 380 px would start
        // above the top and be clipped.
        canvas.translate(0.0f, canvas.getHeight() - staticLayout.getHeight() - 0);
        staticLayout.draw(canvas);
    }
}
