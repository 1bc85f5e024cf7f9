/*
 * Builds a 500 by 380 pixel picture from drawable layers plus the user's text, then lets the user
 * save it to the device's shared images or send it through a share chooser. After a two second
 * loading pause, onCreate connects the buttons to onClick and draws a default picture with a
 * background, title, star and weekday badge. A paint button loads a frame and sticker, and
 * drawImage then rebuilds canvasBitmap from scratch with those layers and the entered text along
 * the bottom. Save and share both compress whatever canvasBitmap holds at that moment, which is
 * either the default picture or the last styled one. selectDayBitmap picks the badge from the
 * weekday fixed when the activity object was built.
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

import checks.NullChecks;

public final class Image15 extends Activity implements View.OnClickListener {
    /**
     * resultBitmap is only ever set to point at canvasBitmap after a paint button. canvasBitmap is
     * replaced by a new bitmap on each drawing. frameBitmap and stickerBitmap must be set before
     * drawImage runs.
     */
    public Bitmap backgroundBitmap, titleBitmap, starBitmap, frameBitmap, stickerBitmap, resultBitmap, dayBitmap, canvasBitmap;
    public EditText textInput;
    public Canvas canvas;
    public Paint paint;
    public String text;
    public ImageView imageView;
    public LinearLayout loadingLayout, contentLayout;
    /**
     * Holds Calendar.DAY_OF_WEEK as read at construction, 1 for Sunday through 7 for Saturday. The
     * badge therefore stays the same for the life of this activity object, even past midnight.
     */
    public final Integer dayOfWeek;
    /**
     * Formatted once, when the instance is created, so every save and share from this screen
     * reuses the same name. A second share overwrites the file written by the first.
     */
    public final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    public File imagesDir;
    public Uri imageUri;
    public File imageFile;

    /**
     * Used only for the saved copy's display name. Sharing builds its own path from timeStamp with
     * the same suffix.
     */
    public final String fileName = timeStamp + ".jpg";

    public Image15() {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar != null ? Integer.valueOf(calendar.get(Calendar.DAY_OF_WEEK)) : null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);

        final LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE rather than GONE keeps the content's space reserved in the layout while the
        // loading layout shows.
        contentLayout.setVisibility(View.INVISIBLE);

        // Shows the loading layout for two seconds before building the default image
        CountDownTimer countDownTimer;
        // Duration and tick interval are both 2000 ms, so onTick has nothing to do and all the
        // work happens in onFinish.
        countDownTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                imageView = findViewById(R.id.getDay);
                textInput = findViewById(R.id.editText);

                // Listeners are attached only here, after the pause, so no click reaches onClick
                // before imageView and textInput have been looked up.
                Button paintButton1 = findViewById(R.id.paint1);
                assert paintButton1 != null;
                paintButton1.setOnClickListener(Image15.this);

                Button paintButton2 = findViewById(R.id.paint2);
                assert paintButton2 != null;
                paintButton2.setOnClickListener(Image15.this);

                Button paintButton3 = findViewById(R.id.paint3);
                assert paintButton3 != null;
                paintButton3.setOnClickListener(Image15.this);

                Button paintButton4 = findViewById(R.id.paint4);
                assert paintButton4 != null;
                paintButton4.setOnClickListener(Image15.this);

                Button paintButton5 = findViewById(R.id.paint5);
                assert paintButton5 != null;
                paintButton5.setOnClickListener(Image15.this);

                ImageButton menuButton = findViewById(R.id.icMenu);
                assert menuButton != null;
                menuButton.setOnClickListener(Image15.this);

                ImageButton camButton = findViewById(R.id.getCam);
                assert camButton != null;
                camButton.setOnClickListener(Image15.this);

                ImageButton saveButton = findViewById(R.id.saveImage);
                assert saveButton != null;
                saveButton.setOnClickListener(Image15.this);

                ImageButton shareButton = findViewById(R.id.sendImage);
                assert shareButton != null;
                shareButton.setOnClickListener(Image15.this);

                // The default picture has no frame, sticker or text. Those appear only after a
                // paint button runs drawImage.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img15);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star05);

                // createBitmap returns a mutable ARGB_8888 bitmap, which a Canvas needs as its
                // target. Drawables are drawn at their own pixel size, so any part outside this
                // 500 by 380 box is cut off.
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                // selectDayBitmap must run before the badge is drawn below, because dayBitmap is
                // null until it is first assigned.
                selectDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(canvasBitmap);

                // Draw order sets the stacking: each call paints over the earlier ones, so the
                // title, the star at x 320 and the badge at (355, 55) sit above the background.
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

                // Shows canvasBitmap itself, so a save or share before any paint button uses this
                // default picture.
                if (imageView != null) {
                    imageView.setImageBitmap(canvasBitmap);
                }
            }

        }.start();

    }

    /**
     * Rebuilds the whole picture on each call instead of editing the previous one, so switching
     * paint buttons never leaves the old frame behind. Callers must set frameBitmap and
     * stickerBitmap first, and textInput must already be bound. The result lands in canvasBitmap,
     * which onClick then shows.
     */
    public final void drawImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img15);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star05);

        text = textInput.getText().toString();

        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        selectDayBitmap();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        NullChecks.checkNotNull(canvasBitmap);
        canvas = new Canvas(canvasBitmap);

        NullChecks.checkNotNull(backgroundBitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

        if (canvas != null) {
            NullChecks.checkNotNull(frameBitmap);
            // The frame is drawn 40 px above the top edge, so its top 40 rows fall outside the
            // canvas.
            canvas.drawBitmap(frameBitmap, 0, -40, paint);
        }
        if (canvas != null) {
            NullChecks.checkNotNull(stickerBitmap);
            // The sticker starts at x 400 and 10 px above the top, so at most its leftmost 100
            // columns show, minus its top 10 rows.
            canvas.drawBitmap(stickerBitmap, 400, -10, paint);
        }

        // Title, star and badge are drawn after the frame and sticker so that they stay on top of
        // them.
        if (canvas != null) {
            NullChecks.checkNotNull(titleBitmap);
            canvas.drawBitmap(titleBitmap, 0, 0, paint);
        }
        if (canvas != null) {
            NullChecks.checkNotNull(starBitmap);
            canvas.drawBitmap(starBitmap, 320, 0, paint);
        }
        if (canvas != null) {
            NullChecks.checkNotNull(dayBitmap);
            canvas.drawBitmap(dayBitmap, 355, 55, paint);
        }

        text = textInput.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // A 1 px stroke over the fill at size 35 makes each glyph slightly thicker than a plain
        // fill would.
        textPaint.setTextSize(35.0f);
        textPaint.setColor(Color.WHITE);
        // The black shadow sits 1 px right and 1 px up with a 1 px blur.
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0f);
        NullChecks.checkNotNull(text);
        // The layout wraps text at 480 px and centres each line within that width. Because it is
        // drawn from x 0, lines are centred on x 240 rather than on the canvas middle at 250.
        // Empty input gives a single empty line, so nothing visible is drawn.
        Layout build = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();

        NullChecks.checkNotNull(canvas);
        // The translation below stays on this Canvas after the method returns. Later drawings
        // don't see it, because each drawImage call builds a new Canvas.
        canvas.save();
        NullChecks.checkNotNull(canvas);
        NullChecks.checkNotNull(canvas);
        // Text is drawn along the bottom edge of the image
        canvas.translate(0, canvas.getHeight() - build.getHeight() - 0);
        build.draw(canvas);
    }

    // Picks the weekday badge for the current day
    public final void selectDayBitmap() {
        // Calendar.SUNDAY through SATURDAY are 1 to 7, and each maps to one drawable. A null or
        // unmatched value leaves dayBitmap unchanged.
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

        // Every click from the buttons registered in onFinish lands here, and the branches are
        // told apart by view id.
        NullChecks.checkNotNullParameter(v, "v");
        int idView = v.getId();
        Intent intent;

        // The five paint branches differ only in the drawable used. Each uses the same image as
        // both frame and sticker, redraws, and falls through to the end to show the result. Every
        // other branch returns early or starts an activity.
        if (idView == R.id.paint1) {
            frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam01);
            stickerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam01);
            drawImage();
            resultBitmap = canvasBitmap;
        } else if (idView == R.id.paint2) {
            frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam02);
            stickerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam02);
            drawImage();
            resultBitmap = canvasBitmap;
        } else if (idView == R.id.paint3) {
            frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam03);
            stickerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam03);
            drawImage();
            resultBitmap = canvasBitmap;
        } else if (idView == R.id.paint4) {
            frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam04);
            stickerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam04);
            drawImage();
            resultBitmap = canvasBitmap;
        } else if (idView == R.id.paint5) {
            frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam05);
            stickerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam05);
            drawImage();
            resultBitmap = canvasBitmap;
        } else {
            // Camera and menu only choose an Intent here. The single startActivity after this
            // branch launches it.
            if (idView == R.id.getCam) {
                intent = new Intent(this, CamCapture.class);
            } else if (idView == R.id.icMenu) {
                intent = new Intent(this, MenuImages.class);
            } else if (idView == R.id.saveImage) {
                ContentValues contentValues = new ContentValues();
                ContentResolver contentResolver = getContentResolver();
                NullChecks.checkNotNullValue(contentResolver, "getContentResolver(...)");
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
                OutputStream outputStream;
                Uri imageUri;
                Uri imageUriAndroidQ;

                try {
                    // From Android 10 (API 29), RELATIVE_PATH places the file under Pictures.
                    // Older releases set only a name and a MIME type, with no path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The display name is the savedImage string, an underscore and fileName,
                        // so repeated saves from one screen request the same name.
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                        imageUriAndroidQ = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        NullChecks.checkNotNull(imageUriAndroidQ);
                        outputStream = contentResolver.openOutputStream(imageUriAndroidQ);
                        NullChecks.checkNotNull(outputStream);

                        if (canvasBitmap != null) {
                            // Quality is 90 on a 0 to 100 scale. JPEG keeps no alpha channel, so
                            // any transparency in canvasBitmap is lost in the saved copy.
                            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }

                    } else {
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        NullChecks.checkNotNull(imageUri);
                        outputStream = contentResolver.openOutputStream(imageUri);
                        NullChecks.checkNotNull(outputStream);

                        if (canvasBitmap != null) {
                            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }
                    }
                    // The success toast is built before the try but shown only once the stream
                    // closes without error. Any exception raised in the try shows the failure
                    // toast instead.
                    outputStream.close();
                    toast.show();

                } catch (Exception e10) {
                    Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                    toast2.show();
                }
                // Saving ends here, without calling startActivity or changing imageView. The local
                // imageUri above shadows the field, so saving leaves the share uri alone.
                return;

            } else {
                // Any view id not handled above ends the click with no effect.
                if (idView != R.id.sendImage) {
                    return;
                }
                try {
                    // Writes to the app's private files/images folder. The FileProvider for
                    // packageName + ".fileprovider" must cover that folder for getUriForFile to
                    // succeed.
                    this.imagesDir = new File(getFilesDir(), "images");
                    File file = this.imagesDir;
                    writeImage:
                    if (file != null) {
                        if (!file.exists()) {
                            NullChecks.checkNotNull(this.imagesDir);
                            // If the folder can't be created, the labelled break skips writing.
                            // imageUri then keeps whatever an earlier share left, which is null if
                            // there was none.
                            if (!this.imagesDir.mkdirs()) {
                                break writeImage;
                            }
                        }
                        // The name comes from timeStamp, so repeated shares overwrite the same
                        // file and yield the same uri.
                        String str = "/" + this.timeStamp + ".jpg";
                        FileOutputStream fileOutputStream = new FileOutputStream(this.imagesDir + str);
                        if (this.canvasBitmap != null) {
                            this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        }
                        fileOutputStream.close();
                        this.imageFile = new File(this.imagesDir, str);
                        String str2 = getPackageName() + ".fileprovider";
                        NullChecks.checkNotNull(this.imageFile);
                        this.imageUri = FileProvider.getUriForFile(this, str2, this.imageFile);
                    }
                } catch (IOException e11) {
                    e11.printStackTrace();
                    // Clearing imageUri after an I/O error makes the check below end the click
                    // without sharing.
                    this.imageUri = null;
                }
                if (this.imageUri != null) {
                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    intent2.putExtra("output", this.imageUri);
                    // setType below clears the data set here. The uri therefore reaches receivers
                    // through EXTRA_STREAM and the ClipData, and the ClipData is what the grant
                    // flags apply to.
                    intent2.setDataAndType(this.imageUri, getContentResolver().getType(this.imageUri));
                    intent2.putExtra(Intent.EXTRA_STREAM, this.imageUri);
                    intent2.setType("image/*");
                    intent2.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                    intent2.setClipData(ClipData.newRawUri("", this.imageUri));
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Wrapping the intent in a chooser makes the user pick the receiving app. It
                    // is launched by the shared startActivity after this branch.
                    intent = Intent.createChooser(intent2, getResources().getString(R.string.app_title));
                } else {
                    return;
                }

            }
            startActivity(intent);
            return;
        }

        // Only the paint branches reach this point, and each has just set resultBitmap to the
        // newly drawn canvasBitmap.
        assert imageView != null;
        imageView.setImageBitmap(resultBitmap);

    }

}
