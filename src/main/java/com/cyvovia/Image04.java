/*
 * Composes a 500 by 380 picture from drawable layers and lets the user view it, save it to the
 * shared image store or share it through a chooser. onCreate shows a loading view for two seconds,
 * then binds the views, registers this activity as the click listener and draws a first picture
 * with background, title, star and weekday badge. Each paint button loads one overlay drawable and
 * calls drawImage, which rebuilds canvasBitmap from scratch with the typed text at the bottom.
 * Save and send both compress whatever canvasBitmap holds at that moment as JPEG at quality 90.
 * The weekday and the file name are both fixed when the activity object is constructed.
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
 * Every field is shared state between onCreate's timer, onClick and drawImage, so each method
 * relies on what the others last assigned.
 */
public final class Image04 extends Activity implements View.OnClickListener {
    public ImageView dayImage;
    public EditText editText;
    /**
     * The first six bitmaps are layers decoded from resources, canvasBitmap is the composed result
     * that canvas draws into, and shownBitmap only points at canvasBitmap after a paint button.
     */
    public Bitmap backgroundBitmap, topOverlayBitmap, frameBitmap, titleBitmap, starBitmap, dayDrawBitmap, canvasBitmap, shownBitmap;
    public Canvas canvas;
    public Paint paint;
    /**
     * Holds a Calendar DAY_OF_WEEK value from 1 to 7, read once in the constructor, so the badge
     * does not change while this instance lives.
     */
    public final Integer dayOfWeek;
    public String text;
    public LinearLayout layoutContent, layoutLoading;
    /**
     * Formatted once per instance, so every save and every share from the same activity uses the
     * same name.
     */
    public final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    public File imagesDir;
    public File imageFile;
    public Uri imageUri;
    public final String fileName = timeStamp + ".jpg";

    public Image04() {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar != null ? Integer.valueOf(calendar.get(Calendar.DAY_OF_WEEK)) : null;
    }

    /**
     * Draws in layer order: background, overlay, frame, title, star, badge, then text, each
     * painting over the ones before. topOverlayBitmap and frameBitmap must be set and editText
     * bound first, which onClick and the onCreate timer do.
     */
    public final void drawImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img04);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star04);
        text = editText.getText().toString();

        // A new bitmap on each call, so earlier compositions are never drawn over; the field
        // simply points to the new one.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        loadDayImage();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(canvasBitmap);

        canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);

        if (canvas != null) {
            // The overlay starts 40 pixels above the canvas, so its top 40 rows are cut off.
            canvas.drawBitmap(topOverlayBitmap, 0f, -40f, paint);
        }
        if (canvas != null) {
            // Placed at x 400, so only the leftmost 100 pixels of this image fit in the
            // 500-pixel-wide canvas.
            canvas.drawBitmap(frameBitmap, 400f, -10f, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(starBitmap, 320f, 0f, paint);
        }
        if (canvas != null) {
            // The badge is drawn at 355,55, inside the area that the star at 320,0 already covers.
            canvas.drawBitmap(dayDrawBitmap, 355f, 55f, paint);
        }
        text = editText.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35);
        textPaint.setColor(Color.YELLOW);
        textPaint.setShadowLayer(1.0f, 1.0f, -1f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0f);
        // StaticLayout wraps lines at 480 pixels and centres each one within that width, starting
        // at x 0. This leaves a 20-pixel strip on the right.
        float textWidth = 480;
        Layout textLayout;
        Objects.requireNonNull(text);
        // With padding turned off, getHeight is just the sum of the line heights, and the
        // translate below uses that height.
        textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int) textWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();

        Objects.requireNonNull(canvas);
        // The translation comes after save. drawImage makes a new Canvas on each call, so the
        // shift does not carry over to the next drawing.
        canvas.save();
        Objects.requireNonNull(canvas);
        Objects.requireNonNull(canvas);
        // Text block sits at the bottom of the picture
        canvas.translate(0f, canvas.getHeight() - textLayout.getHeight() - 0f);
        // Example: text that wraps to 90 pixels moves the origin to y 290, filling rows 290 to
        // 380. Text taller than 380 pixels starts above the top edge and is clipped.
        textLayout.draw(canvas);
    }

    // Picks the weekday badge; Calendar counts 1 as Sunday
    public final void loadDayImage() {
        Integer i = dayOfWeek;
        // Each of the values 1 to 7 maps to its own drawable. A null or any other value leaves
        // dayDrawBitmap at whatever it held before.
        if (i != null && i == 1) {
            dayDrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        } else if (i != null && i == 2) {
            dayDrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        } else if (i != null && i == 3) {
            dayDrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        } else if (i != null && i == 4) {
            dayDrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        } else if (i != null && i == 5) {
            dayDrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        } else if (i != null && i == 6) {
            dayDrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (i != null && i == 7) {
            dayDrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only the ids wired in onCreate's timer can reach
        // here.
        int i = v.getId();
        if (i == R.id.paint1) {
            // The same drawable fills both layers, so one image is drawn twice: at 0,-40 and at
            // 400,-10.
            topOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            drawImage();
            // Assigned after drawImage returns, so the ImageView receives the freshly composed
            // bitmap.
            shownBitmap = canvasBitmap;
            dayImage.setImageBitmap(shownBitmap);
        } else if (i == R.id.paint2) {
            topOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            drawImage();
            shownBitmap = canvasBitmap;
            dayImage.setImageBitmap(shownBitmap);
        } else if (i == R.id.paint3) {
            topOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            drawImage();
            shownBitmap = canvasBitmap;
            dayImage.setImageBitmap(shownBitmap);
        } else if (i == R.id.paint4) {
            topOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            drawImage();
            shownBitmap = canvasBitmap;
            dayImage.setImageBitmap(shownBitmap);
        } else if (i == R.id.paint5) {
            topOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            drawImage();
            shownBitmap = canvasBitmap;
            dayImage.setImageBitmap(shownBitmap);
        } else if (i == R.id.getCam) {
            // Opens the other screen on top of this one without finishing it, so back returns here
            // with its state intact.
            startActivity(new Intent(this, CamCapture.class));
        } else if (i == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        } else if (i == R.id.saveImage) {
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            // Built before the write but shown only after it completes. Any exception skips it and
            // shows the failure string instead.
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                String fName = fileName;
                int deviceSdk = Build.VERSION.SDK_INT;
                // From Android Q onward, RELATIVE_PATH places the file under Pictures. Older
                // versions send only the name and type and leave the location to the media store.
                if (deviceSdk >= Build.VERSION_CODES.Q) {
                    // The display name is the savedImage string, an underscore and fileName, for
                    // example "<savedImage>_<timeStamp>.jpg".
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // A null from insert or openOutputStream throws NullPointerException here. The
                    // catch below turns that into the failure toast.
                    Objects.requireNonNull(uri);
                    OutputStream imagesOutStream = contentResolver.openOutputStream(uri);
                    Objects.requireNonNull(imagesOutStream);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imagesOutStream);
                    }
                    imagesOutStream.close();
                } else {
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Objects.requireNonNull(uri);
                    OutputStream imagesOutStream = contentResolver.openOutputStream(uri);
                    Objects.requireNonNull(imagesOutStream);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imagesOutStream);
                    }
                    imagesOutStream.close();
                }
                toast.show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }

        } else if (i == R.id.sendImage) {
            // If the folder cannot be created, sharing goes on with any Uri made earlier
            writeImage:
            try {
                // The folder is under the app's internal files directory, which other apps cannot
                // read directly. That is why the file is shared through a content Uri.
                imagesDir = new File(getFilesDir(), "images");
                File file = imagesDir;
                if (file != null && !file.exists()) {
                    Objects.requireNonNull(imagesDir);
                    if (!file.mkdirs()) {
                        break writeImage;
                    }
                }

                // The name comes from the per-instance timeStamp, so sharing again from the same
                // screen overwrites the same file with the current picture.
                FileOutputStream fileOutputStream = new FileOutputStream(imagesDir + "/" + timeStamp + ".jpg");
                if (canvasBitmap != null) {
                    canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                }
                fileOutputStream.close();

                // Refers to the same path written above; File joins the parent and child and drops
                // the doubled separator.
                imageFile = new File(imagesDir, "/" + timeStamp + ".jpg");
                String str = getPackageName() + ".fileprovider";
                Objects.requireNonNull(imageFile);
                // The authority is the package name plus ".fileprovider", and it must match the
                // provider the app declares.
                imageUri = FileProvider.getUriForFile(this, str, imageFile);
            } catch (IOException e2) {
                e2.printStackTrace();
                // Clearing the Uri after a write failure makes the check below return without
                // opening the chooser.
                imageUri = null;
            }

            // Reached with null when nothing was written and no earlier share set a Uri.
            if (imageUri == null) {
                return;
            }

            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("output", imageUri);
            intent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
            intent.putExtra("android.intent.extra.STREAM", imageUri);
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
            // The ClipData and the grant flags let the receiving app open the content Uri with
            // temporary read and write access.
            intent.setClipData(ClipData.newRawUri("", imageUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The chooser title and the TITLE extra both use the app_title string.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_title)));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout is hidden at first; the timer reveals it and only then binds the
        // views.
        setContentView(R.layout.image01);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutContent = findViewById(R.id.layoutContent);
        Objects.requireNonNull(layoutContent);
        layoutContent.setVisibility(View.INVISIBLE);
        // Shows the loading view for two seconds before the content
        new CountDownTimer(2000L, 2000L) {
            // The interval equals the duration, so the tick callback has nothing to do and only
            // onFinish matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // The views and listeners are bound here, not in onCreate, so no button can be clicked
            // before editText and dayImage are set. drawImage depends on both.
            @Override
            public void onFinish() {
                Objects.requireNonNull(layoutLoading);
                layoutLoading.setVisibility(View.GONE);
                Objects.requireNonNull(layoutContent);
                layoutContent.setVisibility(View.VISIBLE);

                dayImage = findViewById(R.id.getDay);
                editText = findViewById(R.id.editText);
                Button btnPaint1 = findViewById(R.id.paint1);
                Objects.requireNonNull(btnPaint1);
                btnPaint1.setOnClickListener(Image04.this);
                Button btnPaint2 = findViewById(R.id.paint2);
                Objects.requireNonNull(btnPaint2);
                btnPaint2.setOnClickListener(Image04.this);
                Button btnPaint3 = findViewById(R.id.paint3);
                Objects.requireNonNull(btnPaint3);
                btnPaint3.setOnClickListener(Image04.this);
                Button btnPaint4 = findViewById(R.id.paint4);
                Objects.requireNonNull(btnPaint4);
                btnPaint4.setOnClickListener(Image04.this);
                Button btnPaint5 = findViewById(R.id.paint5);
                Objects.requireNonNull(btnPaint5);
                btnPaint5.setOnClickListener(Image04.this);
                ImageButton getMenu = findViewById(R.id.icMenu);
                Objects.requireNonNull(getMenu);
                getMenu.setOnClickListener(Image04.this);
                ImageButton getCam = findViewById(R.id.getCam);
                Objects.requireNonNull(getCam);
                getCam.setOnClickListener(Image04.this);
                ImageButton saveImage = findViewById(R.id.saveImage);
                Objects.requireNonNull(saveImage);
                saveImage.setOnClickListener(Image04.this);
                ImageButton sendImg = findViewById(R.id.sendImage);
                Objects.requireNonNull(sendImg);
                sendImg.setOnClickListener(Image04.this);

                // The first picture follows the same steps as drawImage but leaves out the
                // overlay, the frame and the text, since no paint button has been chosen yet.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img04);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star04);

                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                // Sets dayDrawBitmap before the badge is drawn further down.
                loadDayImage();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(canvasBitmap);

                canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);

                if (canvas != null) {
                    canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
                }
                if (canvas != null) {
                    canvas.drawBitmap(starBitmap, 320f, 0f, paint);
                }
                if (canvas != null) {
                    canvas.drawBitmap(dayDrawBitmap, 355f, 55f, paint);
                }
                // Skips the display if the layout has no view with that id.
                if (dayImage != null) {
                    dayImage.setImageBitmap(canvasBitmap);
                }
            }
        }.start();
    }
}
