/*
 * Composes a 500 by 380 image from drawable layers and the text typed by the user, previews it,
 * and either saves it to the device gallery or shares it through a chooser. The constructor fixes
 * the weekday and a timestamp once, so every render in one activity instance uses the same weekday
 * badge and every save or share uses the same file name. onCreate shows a loading layout for two
 * seconds, then reveals the content, registers this activity as click listener on nine controls
 * and draws a first preview without frame, accent or text. Each paint button loads its layer,
 * rebuilds canvasBitmap through renderImage and shows it, while save and send encode whatever
 * canvasBitmap holds at that moment as JPEG.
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

/**
 * One onClick serves every control, telling them apart by view id, so a new control needs both a
 * branch there and a setOnClickListener call in onFinish.
 */
public final class Image01 extends Activity implements View.OnClickListener {
    /**
     * Latest composed image, replaced by a new bitmap on every render and read by save and send,
     * so those export whatever the last render or the initial preview produced.
     */
    public Bitmap canvasBitmap;
    public Uri imageUri;
    public File imagesDir;
    public ImageView previewImage;
    public Bitmap backgroundBitmap;
    public Bitmap titleBitmap;
    public Bitmap starBitmap;
    public Bitmap dayBitmap;
    /**
     * Set together with accentBitmap by a paint button, from the same drawable; renderImage draws
     * both, so it relies on a paint button having set them first.
     */
    public Bitmap frameBitmap;
    public Bitmap accentBitmap;
    public Canvas canvas;
    public String text;
    public EditText inputText;
    public Bitmap displayBitmap;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public File imageFile;
    public Paint paint;
    /**
     * Read once at construction, so an activity left open past midnight keeps the earlier weekday
     * badge.
     */
    public final Integer dayOfWeek;
    public final String timestamp;
    public final String fileName;

    public Image01() {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar != null ? Integer.valueOf(calendar.get(Calendar.DAY_OF_WEEK)) : null;
        // The pattern gives eight date digits, an underscore and six time digits, 15 characters,
        // so fileName below is 19 characters with ".jpg".
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        fileName = timestamp + ".jpg";
    }

    /**
     * Rebuilds canvasBitmap from scratch: decodes the fixed layers, picks the weekday badge, draws
     * the layers in a fixed order and then lays the current EditText text over the bottom edge. It
     * needs inputText, which is assigned only in onFinish, and frameBitmap and accentBitmap, which
     * are assigned only by the paint buttons.
     */
    public final void renderImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img01);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star01);
        text = inputText.getText().toString();
        // A fresh canvas on each call keeps layers and text from an earlier render out of the new
        // one.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        loadDayBitmap();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        NullChecks.checkNotNull(canvasBitmap);
        canvas = new Canvas(canvasBitmap);
        NullChecks.checkNotNull(backgroundBitmap);
        canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, paint);
        // Later draws cover earlier ones: the frame sits 40 px up, so its top 40 rows fall outside
        // the canvas, and the accent sits at x 400 and 10 px up, before the title, the star at x
        // 320 and the badge at (355, 55).
        if (canvas != null) { NullChecks.checkNotNull(frameBitmap); canvas.drawBitmap(frameBitmap, 0.0F, -40.0F, paint); }
        if (canvas != null) { NullChecks.checkNotNull(accentBitmap); canvas.drawBitmap(accentBitmap, 400.0F, -10.0F, paint); }
        if (canvas != null) { NullChecks.checkNotNull(titleBitmap); canvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint); }
        if (canvas != null) { NullChecks.checkNotNull(starBitmap); canvas.drawBitmap(starBitmap, 320.0F, 0.0F, paint); }
        if (canvas != null) { NullChecks.checkNotNull(dayBitmap); canvas.drawBitmap(dayBitmap, 355.0F, 55.0F, paint); }
        text = inputText.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35.0F);
        textPaint.setColor(Color.WHITE);
        // Shadow radius 1, offset one pixel right and one pixel up, in black behind the white
        // glyphs.
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        // Stroking the outline with width 1 on top of the fill makes the glyphs slightly bolder.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0F);
        NullChecks.checkNotNull(text);
        // Lines wrap at 480 px and are centred within that width, and because include-pad is off
        // the layout height is just the stacked line heights.
        Layout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0F, 1.0F).setIncludePad(false).build();
        NullChecks.checkNotNull(canvas);
        canvas.save();
        NullChecks.checkNotNull(canvas);
        // Moves the origin down so the last line ends at the canvas bottom: a layout 80 px tall
        // starts at y = 380 - 80 = 300, and a taller text starts higher.
        canvas.translate(0.0F, canvas.getHeight() - staticLayout.getHeight() - 0.0F);
        staticLayout.draw(canvas);
    }


    // Picks the weekday badge; Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday)
    public final void loadDayBitmap() {
        // A null day or one outside 1 to 7 matches no branch and leaves dayBitmap at its previous
        // value, which is null before the first match.
        Integer day = this.dayOfWeek;
        if (day != null && day == 1) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        } else if (day != null && day == 2) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        } else if (day != null && day == 3) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        } else if (day != null && day == 4) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        } else if (day != null && day == 5) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        } else if (day != null && day == 6) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (day != null && day == 7) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    @Override
    public void onClick(View v) {
        // Paint buttons render and return without starting anything; other ids either build an
        // intent for the startActivity call at the end or return early.
        int id = v.getId();
        // Frame and accent come from the same drawable, and the new canvasBitmap is pushed to the
        // preview right after rendering.
        if (id == R.id.paint1) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            accentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            renderImage();
            // displayBitmap refers to the same bitmap object as canvasBitmap, so a later render
            // replaces what both fields point to.
            displayBitmap = canvasBitmap;
            ImageView previewImage = this.previewImage;
            NullChecks.checkNotNull(previewImage);
            previewImage.setImageBitmap(displayBitmap);

        } else if (id == R.id.paint2) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            accentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            renderImage();
            displayBitmap = canvasBitmap;
            ImageView previewImage = this.previewImage;
            NullChecks.checkNotNull(previewImage);
            previewImage.setImageBitmap(displayBitmap);

        } else if (id == R.id.paint3) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            accentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            renderImage();
            displayBitmap = canvasBitmap;
            ImageView previewImage = this.previewImage;
            NullChecks.checkNotNull(previewImage);
            previewImage.setImageBitmap(displayBitmap);

        } else if (id == R.id.paint4) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            accentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            renderImage();
            displayBitmap = canvasBitmap;
            ImageView previewImage = this.previewImage;
            NullChecks.checkNotNull(previewImage);
            previewImage.setImageBitmap(displayBitmap);

        } else if (id == R.id.paint5) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            accentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            renderImage();
            displayBitmap = canvasBitmap;
            ImageView previewImage = this.previewImage;
            NullChecks.checkNotNull(previewImage);
            previewImage.setImageBitmap(displayBitmap);

        } else {
            Intent intent = null;
            if (id == R.id.getCam) {
                intent = new Intent(this, CamCapture.class);
            } else if (id == R.id.icMenu) {
                intent = new Intent(this, MenuImages.class);
            } else if (id == R.id.saveImage) {
                // Inserts a MediaStore image row, then writes the JPEG through the returned URI;
                // the display name is the savedImage string, an underscore and fileName.
                ContentValues contentValues = new ContentValues();
                ContentResolver contentResolver = getContentResolver();
                String fileName = this.fileName;
                // The success toast is built here but shown only after the stream closes without
                // an exception.
                Toast makeText = Toast.makeText(getApplicationContext(),
                        this.getResources().getString(R.string.saveImage),
                        Toast.LENGTH_SHORT);
                try {
                    // From Android 10 (API 29), relative_path places the entry under the shared
                    // Pictures directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.put("_display_name", this.getResources().getString(R.string.savedImage) + "_" + fileName);
                        contentValues.put("mime_type", "image/jpeg");
                        contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                        Uri uri2 = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        NullChecks.checkNotNull(uri2);
                        OutputStream outputStream = contentResolver.openOutputStream(uri2);
                        NullChecks.checkNotNull(outputStream);
                        // The row and stream exist even when no render has run yet; compress runs
                        // only once canvasBitmap is set, at JPEG quality 90.
                        if (canvasBitmap != null) {
                            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                            canvasBitmap.compress(compressFormat, 90, outputStream);
                        }
                        outputStream.close();
                    } else {
                        // Below API 29 no relative path is given, so MediaStore chooses where the
                        // entry is stored.
                        contentValues.put("_display_name", this.getResources().getString(R.string.savedImage) + "_" + fileName);
                        contentValues.put("mime_type", "image/jpeg");
                        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        NullChecks.checkNotNull(uri);
                        OutputStream outputStream2 = contentResolver.openOutputStream(uri);
                        NullChecks.checkNotNull(outputStream2);
                        if (canvasBitmap != null) {
                            Bitmap.CompressFormat compressFormat2 = Bitmap.CompressFormat.JPEG;
                            canvasBitmap.compress(compressFormat2, 90, outputStream2);
                        }
                        outputStream2.close();
                    }
                    makeText.show();
                } catch (Exception e) {
                    // Any exception in either branch, from the insert, the stream or the compress,
                    // leads to this failure toast.
                    Toast.makeText(getApplicationContext(),
                            this.getResources().getString(R.string.nosaveImage),
                            Toast.LENGTH_SHORT).show();
                }
                // Returns so the shared startActivity call below is skipped, because saving starts
                // no activity.
                return;

            } else if (id == R.id.sendImage) {
                try {
                    // Writes the image into an images folder under the app's private files
                    // directory, then exposes it to other apps through FileProvider.
                    imagesDir = new File(getFilesDir(), "images");
                    // The file is written only when the folder already exists or mkdirs creates
                    // it.
                    if (!imagesDir.exists() && !imagesDir.mkdirs()) {
                    } else {
                        // Same path as imageFile below, so the URI points at the file just
                        // written; repeated sends overwrite it because the timestamp is fixed.
                        FileOutputStream outputStream = new FileOutputStream(imagesDir + "/" + timestamp + ".jpg");
                        if (canvasBitmap != null) {
                            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                            canvasBitmap.compress(compressFormat, 90, outputStream);
                        }
                        outputStream.close();
                        imageFile = new File(imagesDir, "/" + timestamp + ".jpg");
                        // FileProvider needs this authority to match a provider declared in the
                        // app manifest.
                        String str = getPackageName() + ".fileprovider";
                        File file = imageFile;
                        NullChecks.checkNotNull(file);
                        imageUri = FileProvider.getUriForFile(this, str, file);
                    }
                } catch (IOException e) {
                    // On a write failure imageUri becomes null, so the check below returns before
                    // any share intent is built.
                    e.printStackTrace();
                    imageUri = null;
                }
                if (imageUri == null) {
                    return;
                }
                // Standard ACTION_SEND share; the image travels as EXTRA_STREAM and in the
                // ClipData.
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.putExtra("output", imageUri);
                intent2.setDataAndType(imageUri, getContentResolver().getType(imageUri));
                intent2.putExtra("android.intent.extra.STREAM", imageUri);
                intent2.setType("image/*");
                intent2.putExtra("android.intent.extra.TITLE", this.getResources().getString(R.string.app_title));
                intent2.setClipData(ClipData.newRawUri("", imageUri));
                // With the ClipData above, these flags carry the grant on the content URI
                // through the chooser to the app the user picks.
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Wraps the share in a chooser titled with app_title, and the result goes to the
                // startActivity call below.
                intent = Intent.createChooser(intent2, this.getResources().getString(R.string.app_title));
            } else {
                // Any other id does nothing.
                return;
            }
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content layout and hides the content view so that only the loading layout shows
        // at first.
        setContentView(R.layout.image01);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);


        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        NullChecks.checkNotNull(contentLayout);
        contentLayout.setVisibility(View.INVISIBLE);

        // Duration and interval are both 2000 ms, so onTick does no work and onFinish runs about
        // two seconds later on the main thread.
        new CountDownTimer(2000L, 2000L) {

            @Override
            public final void onFinish() {
                View view = loadingLayout;
                NullChecks.checkNotNull(view);
                view.setVisibility(View.GONE);
                NullChecks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);
                // Views are looked up and listeners attached only here, so taps made during the
                // two-second wait reach no handler.
                previewImage = findViewById(R.id.getDay);
                inputText = findViewById(R.id.editText);
                Button button = findViewById(R.id.paint1);
                NullChecks.checkNotNull(button);
                button.setOnClickListener(Image01.this);
                Button button2 = findViewById(R.id.paint2);
                NullChecks.checkNotNull(button2);
                button2.setOnClickListener(Image01.this);
                Button button3 = findViewById(R.id.paint3);
                NullChecks.checkNotNull(button3);
                button3.setOnClickListener(Image01.this);
                Button button4 = findViewById(R.id.paint4);
                NullChecks.checkNotNull(button4);
                button4.setOnClickListener(Image01.this);
                Button button5 = findViewById(R.id.paint5);
                NullChecks.checkNotNull(button5);
                button5.setOnClickListener(Image01.this);
                ImageButton imageButton = findViewById(R.id.icMenu);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image01.this);
                ImageButton imageButton2 = findViewById(R.id.getCam);
                NullChecks.checkNotNull(imageButton2);
                imageButton2.setOnClickListener(Image01.this);
                ImageButton imageButton3 = findViewById(R.id.saveImage);
                NullChecks.checkNotNull(imageButton3);
                imageButton3.setOnClickListener(Image01.this);
                ImageButton imageButton4 = findViewById(R.id.sendImage);
                NullChecks.checkNotNull(imageButton4);
                imageButton4.setOnClickListener(Image01.this);
                // Draws the initial preview from background, title, star and weekday badge only;
                // frame, accent and text appear once a paint button calls renderImage.
                backgroundBitmap = BitmapFactory.decodeResource(Image01.this.getResources(), R.drawable.img01);
                titleBitmap = BitmapFactory.decodeResource(Image01.this.getResources(), R.drawable.img_title01);
                starBitmap = BitmapFactory.decodeResource(Image01.this.getResources(), R.drawable.star01);
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                loadDayBitmap();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                NullChecks.checkNotNull(canvasBitmap);
                canvas = new Canvas(canvasBitmap);
                NullChecks.checkNotNull(backgroundBitmap);
                canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, paint);
                if (canvas != null) {
                    NullChecks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
                }
                if (canvas != null) {
                    NullChecks.checkNotNull(starBitmap);
                    canvas.drawBitmap(starBitmap, 320.0F, 0.0F, paint);
                }
                if (canvas != null) {
                    NullChecks.checkNotNull(dayBitmap);
                    canvas.drawBitmap(dayBitmap, 355.0F, 55.0F, paint);
                }
                // Shows the initial composition only when the getDay view was found.
                if (previewImage != null) {
                    previewImage.setImageBitmap(canvasBitmap);
                }
            }

            @Override
            public final void onTick(long millisUntilFinished) {
            }
        }.start();
    }
}
