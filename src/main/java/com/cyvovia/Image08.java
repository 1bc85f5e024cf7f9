/*
 * Builds a 500x380 greeting image from a background, a title, a star and a picture for the current
 * weekday, and shows it after a 2-second loading pause. The user can pick one of five frames, type
 * a caption, save the result to the media store or share it through a FileProvider. The timer in
 * onCreate wires the buttons and draws a first preview with no frame or caption. Each frame button
 * then loads its frame and calls drawImage, which rebuilds outputBitmap from scratch. Save and
 * share both compress whatever outputBitmap holds at that moment, so they export the last preview
 * drawn.
 */
package com.cyvovia;

import android.annotation.SuppressLint;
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
 * One listener serves every button, and onClick tells them apart by view id.
 */
public final class Image08 extends Activity implements View.OnClickListener {
    public String text;
    public ImageView imageView;
    public EditText editText;
    /**
     * outputBitmap is the canvas target and the bitmap that save and share export. frameBitmap and
     * decorBitmap are set only in onClick, just before drawImage runs, and drawImage throws
     * through requireNonNull if either is null. displayBitmap refers to the same object as
     * outputBitmap, not a copy.
     */
    public Bitmap outputBitmap, frameBitmap, decorBitmap, backgroundBitmap,
            dayBitmap, titleBitmap, starBitmap, displayBitmap;
    public Canvas canvas;
    public Paint paint;
    public File imagesDir, imageFile;
    public Uri shareUri;
    public LinearLayout contentLayout, loadingLayout;
    /**
     * Computed once per instance, from 1 (Sunday) to 7 (Saturday). If it were null, no branch of
     * loadDayImage would match, dayBitmap would stay null, and drawing it would throw.
     */
    public final Integer dayOfWeek;
    {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar != null ? calendar.get(Calendar.DAY_OF_WEEK) : null;
    }
    // Arquivo salvo
    @SuppressLint("SimpleDateFormat")
    public final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()),
            fileName = timestamp + ".jpg";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);

        LinearLayout mainLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE hides the content but keeps its space in the layout while the loading view
        // shows.
        contentLayout.setVisibility(View.INVISIBLE);
        // Used as both the total duration and the tick interval, so the only work happens in
        // onFinish.
        int timeInterval = 2000;
        CountDownTimer countDownTimer = new CountDownTimer(timeInterval, timeInterval) {
            //Método que ocorre a cada intervalo indicado
            @Override
            public void onTick(long millisUntilFinished) {

            }
            //Método executado quando a contagem chegar a zero
            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // Views are looked up and listeners attached only here, so no click can reach
                // onClick before imageView and editText are set.
                imageView = findViewById(R.id.getDay);
                editText = findViewById(R.id.editText);
                Button button = findViewById(R.id.paint1);
                button.setOnClickListener(Image08.this);
                button = findViewById(R.id.paint2);
                button.setOnClickListener(Image08.this);
                button = findViewById(R.id.paint3);
                button.setOnClickListener(Image08.this);
                button = findViewById(R.id.paint4);
                button.setOnClickListener(Image08.this);
                button = findViewById(R.id.paint5);
                button.setOnClickListener(Image08.this);
                ImageButton imageButton;
                imageButton = findViewById(R.id.icMenu);
                imageButton.setOnClickListener(Image08.this);
                imageButton = findViewById(R.id.getCam);
                imageButton.setOnClickListener(Image08.this);
                imageButton = findViewById(R.id.saveImage);
                imageButton.setOnClickListener(Image08.this);
                imageButton = findViewById(R.id.sendImage);
                imageButton.setOnClickListener(Image08.this);

                // This first preview has no frame, decoration or caption, because the frame
                // bitmaps only exist after a frame button is pressed.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img08);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);
                // ARGB_8888 takes 4 bytes per pixel, so 500 x 380 x 4 = 760,000 bytes per output
                // bitmap.
                outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                loadDayImage();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(outputBitmap);

                // Draw order sets the layering: the background goes first, and each later bitmap
                // covers it, with the star at x=320 and the weekday picture at (355, 55).
                canvas.drawBitmap(Objects.requireNonNull(backgroundBitmap), 0, 0, paint);

                if (canvas != null) {
                    canvas.drawBitmap(Objects.requireNonNull(titleBitmap), 0, 0, paint);
                }
                if (canvas != null) {
                    canvas.drawBitmap(Objects.requireNonNull(starBitmap), 320, 0, paint);
                }
                if (canvas != null) {
                    canvas.drawBitmap(Objects.requireNonNull(dayBitmap), 355, 55, paint);
                }
                if (imageView != null) {
                    imageView.setImageBitmap(outputBitmap);
                }
            }
        }.start();
    }

    /**
     * Decodes every resource again and allocates a new outputBitmap on each call, so nothing from
     * an earlier frame choice or caption remains. Callers must set frameBitmap and decorBitmap
     * first.
     */
    public final void drawImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img08);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star03);
        text = editText.getText().toString();
        outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        loadDayImage();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(outputBitmap);

        canvas.drawBitmap(Objects.requireNonNull(backgroundBitmap), 0, 0, paint);
        if (canvas != null) {
            // The frame is drawn 40 pixels above the top edge, so its top 40 rows are clipped. It
            // sits under the title, star and weekday picture, which are drawn after it.
            canvas.drawBitmap(Objects.requireNonNull(frameBitmap), 0, -40, paint);
        }
        if (canvas != null) {
            // The decoration comes from the same resource as the frame, drawn again at x=400, 10
            // pixels above the top edge.
            canvas.drawBitmap(Objects.requireNonNull(decorBitmap), 400, -10, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(Objects.requireNonNull(titleBitmap), 0, 0, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(Objects.requireNonNull(starBitmap), 320, 0, paint);
        }
        if (canvas != null) {
            canvas.drawBitmap(Objects.requireNonNull(dayBitmap), 355, 55, paint);
        }
        text = editText.getText().toString();
        // Zero added spacing and a multiplier of 1 give the font's normal line height.
        float space = 0.0f,
                multiple = 1.0f,
                textSize = 35.0f;
        int textColor = Color.YELLOW,
                shadowColor = Color.BLACK;
        float shadowRadius = 1.0f,
                shadowDx = 1.0f,
                shadowDy = -1.0f,
                strokeWidth = 1.0f;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // Filling and stroking with width 1 makes the yellow glyphs slightly bolder than fill
        // alone.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(strokeWidth);

        // Text wraps at 480 pixels starting from x=0, so centred lines are centred on x=240 rather
        // than on the bitmap's middle at 250.
        StaticLayout.Builder layoutBuilder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(space, multiple).setIncludePad(false);
        @SuppressLint("DrawAllocation")
        Layout layout = layoutBuilder.build();

        // The translation applies only to this canvas, which the next drawImage call replaces.
        canvas.save();
        // This aligns the caption to the bottom edge. For example, a layout 80 pixels tall gives
        // ty = 380 - 80 = 300, so the text fills rows 300 to 380. A caption taller than 380 gives
        // a negative ty and loses its top lines.
        float ty = canvas.getHeight() - layout.getHeight() - 0;
        canvas.translate(0, ty);
        layout.draw(canvas);
    }

    /**
     * Maps the Calendar weekday constant to its drawable and decodes a fresh dayBitmap. It has to
     * run before anything draws dayBitmap, because drawing requires it to be non-null.
     */
    public final void loadDayImage() {
        // Verifica o dia da semana e carrega a imagem correspondente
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
        int id = v.getId();
        // Each frame button decodes the same resource twice, giving two separate bitmaps for frame
        // and decoration, then redraws and shows the result.
        if (id == R.id.paint1) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            drawImage();
            displayBitmap = outputBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (id == R.id.paint2) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            drawImage();
            displayBitmap = outputBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (id == R.id.paint3) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            drawImage();
            displayBitmap = outputBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (id == R.id.paint4) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            drawImage();
            displayBitmap = outputBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (id == R.id.paint5) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            drawImage();
            displayBitmap = outputBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (id == R.id.getCam) {
            // These two buttons only open other screens. This activity is not finished, so it
            // stays on the back stack.
            Intent cam = new Intent(Image08.this, CamCapture.class);
            startActivity(cam);
        } else if (id == R.id.icMenu) {
            Intent icMenu = new Intent(Image08.this, MenuImages.class);
            startActivity(icMenu);
        } else if (id == R.id.saveImage) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            // The success toast is built in advance but shown only after the write completes. Any
            // failure, such as a null insert result or a null stream, is caught below and shows
            // the failure toast instead.
            Toast toastSaveFile = Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.saveImage),
                    Toast.LENGTH_SHORT);
            try {
                // RELATIVE_PATH exists only from API 29, so the older branch leaves it out. Both
                // branches otherwise insert the same name and MIME type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The display name is a localized prefix, "_", and the yyyyMMdd_HHmmss
                    // timestamp fixed when this activity instance was created, so every save from
                    // one instance uses the same name.
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                            getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    OutputStream fileOutputStream = Objects.requireNonNull(
                            contentResolver.openOutputStream(Objects.requireNonNull(imageUri)));
                    if (outputBitmap != null) {
                        // Writes the current preview as JPEG at quality 90. If no preview exists
                        // yet, the entry is closed without any image data.
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    }
                    fileOutputStream.close();
                } else {
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                            getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    OutputStream fileOutputStream = Objects.requireNonNull(
                            contentResolver.openOutputStream(Objects.requireNonNull(imageUri)));
                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    }
                    fileOutputStream.close();
                }
                Objects.requireNonNull(toastSaveFile).show();
            } catch (Exception e) {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.nosaveImage),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sendImage) {
            // If the folder cannot be made, the previously shared Uri, if any, is still used below
            writeImage:
            try {
                // The share copy goes to an "images" folder under the app's internal files
                // directory, which FileProvider exposes through a content Uri.
                imagesDir = new File(getFilesDir(), "images");
                if (!imagesDir.exists()) {
                    boolean success = imagesDir.mkdirs();
                    if (!success) {
                        // Tratar falha na criação do diretório
                        break writeImage;
                    }
                }
                // The leading slash lets this string be appended directly to the folder path.
                // Because the timestamp is fixed per instance, each share from this screen
                // overwrites the same file.
                String fileSend = "/" + timestamp + ".jpg";
                FileOutputStream fileOutputStreamSend = new FileOutputStream(imagesDir + fileSend);
                if (outputBitmap != null) {
                    outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStreamSend);
                }
                fileOutputStreamSend.close();
                imageFile = new File(imagesDir, fileSend);
                String authority = getPackageName() + ".fileprovider";
                shareUri = FileProvider.getUriForFile(this, authority, Objects.requireNonNull(imageFile));
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the Uri stops a failed write from sharing a file written earlier.
                shareUri = null;
            }
            // Null when the write failed, or when no share has succeeded in this instance.
            if (shareUri == null) {
                return;
            }

            Intent sendImage = new Intent("android.intent.action.SEND");
            sendImage.putExtra(MediaStore.EXTRA_OUTPUT, shareUri);

            // setType on a later line clears the data set here, so the receiver gets the Uri
            // through EXTRA_STREAM and the ClipData.
            sendImage.setDataAndType(shareUri, getContentResolver().getType(shareUri));

            sendImage.putExtra(Intent.EXTRA_STREAM, shareUri);
            sendImage.setType("image/*");
            sendImage.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            // Putting the Uri in ClipData is what lets the grant flags below apply to it when the
            // intent is sent.
            sendImage.setClipData(ClipData.newRawUri("", shareUri));
            // These flags give the app the user picks temporary read and write access to the
            // content Uri, without it needing storage permission.
            sendImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Wrapping the intent in a chooser, titled with the app's name, asks the user which
            // app receives the image.
            Intent shareSend = Intent.createChooser(sendImage, getResources().getString(R.string.app_title));
            startActivity(shareSend);
        }
    }
}
