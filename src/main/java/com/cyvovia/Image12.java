/*
 * Runs a screen that, after a two-second loading view, draws a 500x380 design from a background,
 * title, star and weekday picture and shows it in a preview. Each of the five paint buttons
 * decodes one frame picture, redraws the design with the typed text through composeImage and shows
 * the result. The save button writes the current baseBitmap as a JPEG into MediaStore, and the
 * send button writes it to the app's files folder and offers it through a share chooser built on
 * FileProvider. The menu and camera buttons start other activities. The click listener is attached
 * only when the timer finishes, so textInput and previewImage are already set before any click
 * arrives.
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
 * This class generates a new design
 */
public final class Image12 extends Activity implements View.OnClickListener {

    public EditText textInput;
    public Bitmap backgroundBitmap;
    /**
     * The bitmap that every draw targets; onCreate and composeImage each replace it with a new
     * one, and save and send export whatever it holds when clicked.
     */
    public Bitmap baseBitmap;
    /**
     * Set by a paint button just before composeImage; frame and side are decoded from the same
     * drawable.
     */
    public Bitmap frameBitmap;
    public Bitmap sideBitmap;
    public Bitmap titleBitmap;
    public Bitmap starBitmap;
    /**
     * Assigned only in the paint branches of onClick, which then show it in the preview.
     */
    public Bitmap shownBitmap;
    public ImageView previewImage;
    public LinearLayout loadingLayout, contentLayout;
    /**
     * Rebuilt around each new baseBitmap, so drawing always lands in the current design.
     */
    public Canvas canvas;
    public Paint paint;
    public String text;
    public File imageDir, imageFile;
    public Uri imageUri;
    /**
     * Stays null until loadDayBitmap finds a weekday in the range 1 to 7.
     */
    public Bitmap dayBitmap;
    /**
     * Calendar DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and it is read once here.
     */
    public final Integer dayOfWeek;
    public final String timestamp;
    /**
     * Built from the construction-time timestamp, so every save and send from one instance uses
     * the same name.
     */
    public final String fileName;

    /**
     * Weekday and timestamp are fixed when the activity object is created, so they do not change
     * while the screen stays open.
     */
    public Image12(){
        Calendar calendar = Calendar.getInstance();
        this.dayOfWeek = calendar != null ? calendar.get(Calendar.DAY_OF_WEEK) : null;
        this.timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        this.fileName = this.timestamp.concat(".jpg");
    }

    // Draws the background, the chosen frame, title, star, weekday and the entered text
    public final void composeImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img12);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title06);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);

        text = textInput.getText().toString();

        // A fresh bitmap on every compose, so the previous frame and text are discarded rather
        // than drawn over.
        baseBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        // Must run before the day picture is drawn, because it refreshes dayBitmap from dayOfWeek.
        loadDayBitmap();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas = new Canvas(baseBitmap);
        // Layers are painted in order, each over the last: background, frame, side, title, star,
        // weekday, then the text.
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

        if (canvas != null) {
            // The y offset of -40 moves the frame up, so its top 40 pixels fall outside the
            // bitmap.
            canvas.drawBitmap(frameBitmap, 0, -40, paint);
        }

        if (canvas != null) {
            // Drawn at x 400 on a 500-wide bitmap, so at most its left 100 pixels are visible.
            canvas.drawBitmap(sideBitmap, 400, -10, paint);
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

        // This second read is the one the text layout uses.
        text = textInput.getText().toString();

        TextPaint paint_text = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // The 35-pixel yellow fill plus a 1-pixel stroke thickens the glyphs, and the black shadow
        // sits one pixel right and one pixel up.
        paint_text.setTextSize(35f);
        paint_text.setColor(Color.YELLOW);
        paint_text.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        paint_text.setStyle(Paint.Style.FILL_AND_STROKE);
        paint_text.setStrokeWidth(1.0f);

        // Centered text block, placed at the bottom of the image
        Layout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint_text, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();

        canvas.save();

        // f is a bottom margin, here zero; the layout wraps at 480 pixels, so lines are centred in
        // the left 480 of the 500 columns.
        float f = 0.0f;
        // Moving the origin down by the canvas height minus the layout height puts the last line
        // on the bottom edge. For example, a layout 80 pixels tall starts at y 300 of 380.
        canvas.translate(0.0f,
                        canvas.getHeight() -
                        staticLayout.getHeight() - f
        );
        staticLayout.draw(canvas);
    }

    // Picks the weekday picture; leaves it unchanged for an unknown day
    public final void loadDayBitmap() {
        Integer i = this.dayOfWeek;
        if (i == null || i < 1 || i > 7) {
            return;
        }
        // Maps 1 to dom and counts up to 7 for sab, following Calendar's Sunday-first order; the
        // range check above means one of the seven branches is always taken.
        dayBitmap = BitmapFactory.decodeResource(getResources(),
                (i != null && i == 1) ? R.drawable.dom :
                        (i != null && i == 2) ? R.drawable.seg :
                                (i != null && i == 3) ? R.drawable.ter :
                                        (i != null && i == 4) ? R.drawable.qua :
                                                (i != null && i == 5) ? R.drawable.qui :
                                                        (i != null && i == 6) ? R.drawable.sex :
                                                                (i != null && i == 7) ? R.drawable.sab : 0);
    }

    /**
     * Dispatches on view id. Camera and menu set mainIntent, the paint branches compose and fall
     * through to the preview update, save returns after writing, and send sets mainIntent only
     * when a share URI exists.
     */
    @Override
    public void onClick(View v) {
        Intent mainIntent = null;

        NullChecks.checkNotNullParameter(v, "v");
        int id = v.getId();
        if (id != R.id.getCam) {
            if (id != R.id.icMenu) {
                if (id != R.id.paint1) {
                    if (id != R.id.paint2) {
                        if (id != R.id.paint3) {
                            if (id != R.id.paint4) {
                                if (id != R.id.paint5) {
                                    // Holds a reference to baseBitmap, so compress reads the live
                                    // design and not a copy.
                                    Bitmap saveBitmap = null;
                                    switch (v.getId()) {
                                        case R.id.saveImage:
                                            ContentValues contentValues = new ContentValues();
                                            ContentResolver contentResolver = getContentResolver();
                                            NullChecks.checkNotNullResult(contentResolver, "getContentResolver(...)");
                                            // Built before the write but shown only if opening,
                                            // compressing and closing all finish without an
                                            // exception.
                                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                                            try {
                                                String str = fileName;
                                                OutputStream fos;
                                                // From Android 10 onward, RELATIVE_PATH places the
                                                // entry under Pictures; the older branch inserts the
                                                // same values without a relative path.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    // The display name is the savedImage string, an
                                                    // underscore, then fileName, such as the resource
                                                    // text followed by "_" and a 15-character timestamp
                                                    // plus ".jpg".
                                                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, this.getResources().getString(R.string.savedImage) + "_" + str);
                                                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                                    contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                                                    // Any exception from inserting, opening the stream,
                                                    // compressing or closing falls to the catch below,
                                                    // which shows the failure toast instead.
                                                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                                    fos = contentResolver.openOutputStream(uri);

                                                    saveBitmap = baseBitmap;
                                                    if (saveBitmap != null) {
                                                        // JPEG at quality 90 of 100; JPEG has no alpha
                                                        // channel, so the ARGB transparency is not stored.
                                                        saveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                                    }
                                                    fos.close();

                                                    toast.show();
                                                } else {
                                                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + str);
                                                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                                    fos = contentResolver.openOutputStream(uri);

                                                    saveBitmap = baseBitmap;
                                                    if (saveBitmap != null) {
                                                        saveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                                    }
                                                    fos.close();

                                                    toast.show();
                                                }
                                            } catch (Exception e) {
                                                Toast fail_toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                                                fail_toast.show();
                                            }
                                            // Returns so a save never reaches the activity start
                                            // or the preview update.
                                            return;

                                        case R.id.sendImage:
                                            // Write the image to the app's files and get a shareable URI for it
                                            try {
                                                // Written under the app-private files folder;
                                                // FileProvider.getUriForFile can only map files
                                                // under paths its provider configuration declares.
                                                this.imageDir = new File(getFilesDir(), "images");
                                            if (imageDir.exists() || imageDir.mkdirs()) {

                                            // The name comes from the fixed timestamp, so repeated
                                            // sends from one instance overwrite the same file.
                                            FileOutputStream fos = new FileOutputStream(imageDir + "/" + this.timestamp + ".jpg");

                                            saveBitmap = baseBitmap;
                                            if (saveBitmap != null) {
                                                saveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                            }
                                            fos.close();

                                            // File treats the leading slash in the child name as a
                                            // separator, so this names the file just written.
                                            imageFile = new File(imageDir, "/" + this.timestamp + ".jpg");
                                            // The authority must match the provider declared for
                                            // this package, or getUriForFile cannot resolve it.
                                            final String authority = this.getPackageName() + ".fileprovider";
                                            imageUri = FileProvider.getUriForFile(Image12.this, authority, this.imageFile);
                                            }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    imageUri = null;
                                                }

                                            // imageUri is a field; a failed write clears it, so an
                                            // earlier successful share's URI is not sent again.
                                            if (imageUri == null) {
                                                return;
                                            }

                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);

                                            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                                            // Intent.setType clears any data set earlier, so after
                                            // the setType call the URI travels only through
                                            // EXTRA_STREAM and the ClipData.
                                            shareIntent.setDataAndType(imageUri, this.getContentResolver().getType(imageUri));
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                            shareIntent.setType("image/*");
                                            shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                                            // Putting the URI in ClipData lets the read and write
                                            // grant flags reach the app chosen through the
                                            // chooser.
                                            shareIntent.setClipData(ClipData.newRawUri("", imageUri));
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                            // Started after the switch through the shared
                                            // mainIntent path, which then returns before the
                                            // preview update.
                                            mainIntent = Intent.createChooser(shareIntent, this.getResources().getString(R.string.app_title));
                                            break;

                                        default:
                                            return;
                                    }
                                } else {
                                    // The nested checks map paint1 to paint5 onto drawables cam01
                                    // to cam05; each branch decodes frame and side, composes, and
                                    // shows the result.
                                    frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam05);
                                    this.sideBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam05);
                                    this.composeImage();
                                    // Takes the freshly composed bitmap, which the preview shows
                                    // at the end of onClick.
                                    shownBitmap = this.baseBitmap;
                                }
                            } else {
                                frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam04);
                                this.sideBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam04);
                                this.composeImage();
                                shownBitmap = this.baseBitmap;
                            }
                        } else {
                            frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam03);
                            this.sideBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam03);
                            this.composeImage();
                            shownBitmap = this.baseBitmap;
                        }
                    } else {
                        frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam02);
                        this.sideBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam02);
                        this.composeImage();
                        shownBitmap = this.baseBitmap;
                    }
                } else {
                    frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam01);
                    this.sideBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam01);
                    this.composeImage();
                    shownBitmap = this.baseBitmap;
                }
            } else {
                mainIntent = new Intent(this, MenuImages.class);
            }
        } else {
            // The camera button opens CamCapture and the menu button opens MenuImages, both
            // through startActivity below.
            mainIntent = new Intent(this, CamCapture.class);
        }

        if (mainIntent != null) {
            startActivity(mainIntent);
            return;
        }

        // Reached only from the paint branches, since every other path either returns or starts an
        // activity first.
        previewImage.setImageBitmap(shownBitmap);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the image01 layout; the content stays invisible until the timer finishes, and no
        // click listener exists before then.
        setContentView(R.layout.image01);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        NullChecks.checkNotNull(contentLayout);
        contentLayout.setVisibility(View.INVISIBLE);

        // Show the content after a two-second loading screen
        CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                NullChecks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                NullChecks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);

                // The getDay view is the preview, and editText is where composeImage reads the
                // caption.
                previewImage = findViewById(R.id.getDay);
                textInput = findViewById(R.id.editText);

                Button btn01 = findViewById(R.id.paint1);
                NullChecks.checkNotNull(btn01);
                btn01.setOnClickListener(Image12.this);

                Button btn02 = findViewById(R.id.paint2);
                NullChecks.checkNotNull(btn02);
                btn02.setOnClickListener(Image12.this);

                Button btn03 = findViewById(R.id.paint3);
                NullChecks.checkNotNull(btn03);
                btn03.setOnClickListener(Image12.this);

                Button btn04 = findViewById(R.id.paint4);
                NullChecks.checkNotNull(btn04);
                btn04.setOnClickListener(Image12.this);

                Button btn05 = findViewById(R.id.paint5);
                NullChecks.checkNotNull(btn05);
                btn05.setOnClickListener(Image12.this);

                ImageButton imageButton = findViewById(R.id.icMenu);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image12.this);

                imageButton = findViewById(R.id.getCam);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image12.this);

                imageButton = findViewById(R.id.saveImage);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image12.this);

                imageButton = findViewById(R.id.sendImage);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image12.this);

                // Draws the starting design with title, star and weekday but no frame, side or
                // text; the first paint click replaces it with a new bitmap.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img12);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title06);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);

                baseBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                canvas = new Canvas(baseBitmap);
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

                // Shows the starting design only if the layout has the preview view; later updates
                // go through onClick.
                if (previewImage != null) {
                    previewImage.setImageBitmap(baseBitmap);
                }
            }
        };

        countDownTimer.start();
    }
}
