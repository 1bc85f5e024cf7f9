/*
 * Builds a 500 by 380 picture from drawable resources and the user's typed text, then shows it,
 * saves it to the shared image store or shares it through a FileProvider URI. onCreate waits two
 * seconds behind a loading layout, then finds the views, attaches the click listener and draws a
 * first picture of background, title, star and day image. onClick then handles each button: the
 * five paint buttons pick one resource for both overlay fields and call composeImage, which
 * redraws every layer into canvasBitmap. The save and send buttons encode whatever canvasBitmap
 * holds at that moment as JPEG, so they reflect the last picture drawn.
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
 * Activity that acts as its own click listener; every drawing and export step goes through the
 * shared fields below.
 */
public final class Image14 extends Activity implements View.OnClickListener {
    public Bitmap backgroundBitmap;
    public Bitmap canvasBitmap;
    public Bitmap titleBitmap;
    public Bitmap starBitmap;
    public Bitmap dayBitmap;
    /**
     * Canvas over canvasBitmap, replaced each time a new canvasBitmap is created, so drawing
     * always targets the newest bitmap.
     */
    public Canvas canvas;

    public String text;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    /**
     * Overlay drawn at x 0, y -40; onClick sets it before composeImage, which needs it to be
     * non-null.
     */
    public Bitmap topBitmap;
    /**
     * Overlay drawn at x 400, y -10; each paint button sets it from the same resource as
     * topBitmap.
     */
    public Bitmap sideBitmap;
    /**
     * Set to the same bitmap object as canvasBitmap after a paint button, then handed to
     * imageView.
     */
    public Bitmap resultBitmap;
    public EditText editText;
    public Paint paint;
    public ImageView imageView;

    public File imageFile;
    public Uri imageUri;
    public File imageDir;
    /**
     * Read once when the instance is built, so the day image matches the day the activity was
     * created, not the day of a later redraw; Calendar gives 1 to 7, Sunday first.
     */
    public final Integer dayOfWeek = Calendar.getInstance() != null ? Integer.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) : null;
    /**
     * Also fixed per instance, so every save and every share from one activity instance reuses
     * this one name.
     */
    public final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    /**
     * Used only for the saved display name; the share path builds the same name separately.
     */
    public final String fileName = this.timestamp + ".jpg";

    /**
     * Redraws the whole picture into a new 500 by 380 bitmap; it reads editText, topBitmap and
     * sideBitmap, so it must run only after onCreate's timer has found the views and onClick has
     * set both overlays.
     */
    public final void composeImage() {
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img14);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        this.starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star04);
        this.text = this.editText.getText().toString();
        this.canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        // Refreshes dayBitmap before it is drawn at the end of the layer sequence.
        loadDayBitmap();

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        NullChecks.checkNotNull(this.canvasBitmap);
        Canvas canvas = new Canvas(this.canvasBitmap);
        this.canvas = canvas;
        NullChecks.checkNotNull(this.backgroundBitmap);
        // Layers are painted in order, later ones over earlier ones: background, top overlay, side
        // overlay, title, star, day image, then text.
        canvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, this.paint);

        if (this.canvas != null) {
            NullChecks.checkNotNull(this.topBitmap);
            // The negative y shifts the overlay up so its first 40 rows fall outside the bitmap.
            this.canvas.drawBitmap(this.topBitmap, 0.0f, -40.0f, this.paint);
        }

        if (this.canvas != null) {
            NullChecks.checkNotNull(this.sideBitmap);
            this.canvas.drawBitmap(this.sideBitmap, 400.0f, -10.0f, this.paint);
        }

        if (this.canvas != null) {
            NullChecks.checkNotNull(this.titleBitmap);
            this.canvas.drawBitmap(this.titleBitmap, 0.0f, 0.0f, this.paint);
        }

        if (this.canvas != null) {
            NullChecks.checkNotNull(this.starBitmap);
            this.canvas.drawBitmap(this.starBitmap, 320.0f, 0.0f, this.paint);
        }

        if (this.canvas != null) {
            NullChecks.checkNotNull(this.dayBitmap);
            this.canvas.drawBitmap(this.dayBitmap, 355.0f, 55.0f, this.paint);
        }
        // Re-reads the field text just before laying it out; the earlier read is overwritten with
        // the same value.
        this.text = this.editText.getText().toString();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35.0f);
        textPaint.setColor(Color.YELLOW);
        // Shadow has radius 1 and offset one pixel right and one up, drawn in black under the
        // yellow text.
        textPaint.setShadowLayer(1, 1, -1, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);

        NullChecks.checkNotNull(this.text);
        // Wraps the text to lines at most 480 pixels wide, each centered within that width
        // starting at x 0; an empty string still gives a valid layout.
        Layout build = StaticLayout.Builder.obtain(this.text, 0, this.text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();
        NullChecks.checkNotNull(this.canvas);
        // The saved state is not restored in this method; the canvas is replaced on the next call
        // anyway.
        this.canvas.save();
        NullChecks.checkNotNull(this.canvas);
        // Moves the origin down so the text block sits on the bottom edge: with a layout 80 high
        // on the 380 high canvas the shift is 300, so the text fills rows 300 to 380. Text taller
        // than the canvas gives a negative shift and its top lines are cut off.
        this.canvas.translate(0.0f, (this.canvas.getHeight() - build.getHeight()) - 0);
        build.draw(this.canvas);
}

    /**
     * Maps the stored day number to one of seven drawables; a null day leaves dayBitmap as it was.
     */
    public final void loadDayBitmap() {
        if (this.dayOfWeek != null && this.dayOfWeek == 1) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
            return;
        }
        if (this.dayOfWeek != null && this.dayOfWeek == 2) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
            return;
        }
        if (this.dayOfWeek != null && this.dayOfWeek == 3) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
            return;
        }
        if (this.dayOfWeek != null && this.dayOfWeek == 4) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
            return;
        }
        if (this.dayOfWeek != null && this.dayOfWeek == 5) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
            return;
        }
        if (this.dayOfWeek != null && this.dayOfWeek == 6) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (this.dayOfWeek == null) {
        } else {
            if (this.dayOfWeek == 7) {
                this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
            }
        }
    }

    /**
     * Paint buttons fall through to the final setImageBitmap; every other branch returns early and
     * leaves the displayed picture unchanged.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        NullChecks.checkParameterNotNull(v, "v");
        int id = v.getId();
        if (id == R.id.paint1) {
            // Top and side overlays come from the same resource, so both positions show one image.
            this.topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            composeImage();
            // resultBitmap and canvasBitmap now point to one bitmap, so later saves encode exactly
            // what is shown.
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.paint2) {
            this.topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            composeImage();
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.paint3) {
            this.topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            composeImage();
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.paint4) {
            this.topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            composeImage();
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.paint5) {
            this.topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            composeImage();
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.getCam) {
            // Other buttons open other activities and do not touch the picture.
            intent = new Intent(this, CamCapture.class);
            startActivity(intent);
            return;
        } else if (id == R.id.icMenu) {
            intent = new Intent(this, MenuImages.class);
            startActivity(intent);
            return;
        } else if (id == R.id.saveImage) {
            // Save the image
            final ContentValues values = new ContentValues();
            // Each press inserts a new row in the external image collection and writes
            // canvasBitmap into it as JPEG at quality 90.
            final ContentResolver resolver = getContentResolver();
            NullChecks.checkExpressionNotNull(resolver, "getContentResolver(...)");
            // Built before the try, but shown only if every step succeeds; any exception,
            // including a null insert result, shows the failure message instead.
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                // From Android Q the row gets a relative path under Pictures; older versions rely
                // on the collection's default location.
                if (sdkInt >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + this.fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    final Uri u = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    NullChecks.checkNotNull(u);
                    final OutputStream out = resolver.openOutputStream(u);
                    NullChecks.checkNotNull(out);

                    Bitmap tempBitmap = this.canvasBitmap;
                    if (tempBitmap != null) {
                        tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    out.close();
                } else {
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage)  + "_" + this.fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    final Uri u = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    NullChecks.checkNotNull(u);
                    final OutputStream out = resolver.openOutputStream(u);
                    NullChecks.checkNotNull(out);

                    if (this.canvasBitmap != null) {
                        this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    out.close();
                }
                toast.show();
            } catch (final Exception e) {
                // Catching Exception covers IOException from the stream as well as errors from the
                // checks and the resolver.
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (id == R.id.sendImage) {
            // If the folder can't be created, the last shared image (if any) is sent
            saveForSharing:
            {
                try {
                    // Shares from the app's private files directory, in an images subfolder
                    // created on first use.
                    this.imageDir = new File(getFilesDir(), "images");
                    File file = this.imageDir;
                    if (!file.exists()) {
                        NullChecks.checkNotNull(this.imageDir);
                        if (!this.imageDir.mkdirs()) {
                            break saveForSharing;
                        }
                    }

                    // Same timestamp name every time, so repeated shares from one instance
                    // overwrite one file.
                    String imagePath = "/" + this.timestamp + ".jpg";
                    // Writes the current canvasBitmap as JPEG at quality 90 before a URI is made
                    // for it.
                    FileOutputStream fileOutputStream = new FileOutputStream(this.imageDir + imagePath);
                    if (this.canvasBitmap != null) {
                        this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    }
                    fileOutputStream.close();

                    this.imageFile = new File(this.imageDir, imagePath);
                    // FileProvider.getUriForFile needs a provider declared with this authority
                    // whose paths include this folder, otherwise it throws and no share starts.
                    String authority = getPackageName() + ".fileprovider";
                    NullChecks.checkNotNull(this.imageFile);
                    this.imageUri = FileProvider.getUriForFile(this, authority, this.imageFile);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    this.imageUri = null;
                }
            }
            // Reached with null only after an IOException; then nothing is sent.
            if (this.imageUri == null) {
                return;
            }

            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.putExtra("output", this.imageUri);
            sendIntent.setDataAndType(this.imageUri, getContentResolver().getType(this.imageUri));
            sendIntent.putExtra(Intent.EXTRA_STREAM, this.imageUri);
            // setType clears the data set above, so the URI reaches the receiver through
            // EXTRA_STREAM and the ClipData.
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            sendIntent.setClipData(ClipData.newRawUri("", this.imageUri));
            // Together with the ClipData above, the grant flags let the chosen app open the
            // FileProvider URI.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            String shareText = getResources().getString(R.string.app_title);
            // A chooser lets the user pick the receiving app each time, titled with the app title
            // string.
            intent = Intent.createChooser(sendIntent, shareText);
            startActivity(intent);
            return;
        } else {
            return;
        }

        // Only the paint branches reach this point, with resultBitmap freshly composed.
        ImageView imageView = this.imageView;
        NullChecks.checkNotNull(imageView);
        imageView.setImageBitmap(this.resultBitmap);
    }

    /**
     * Shows the loading layout first and wires the screen only when the two-second timer ends.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);

        final LinearLayout linearLayout = findViewById(R.id.linearLayout);
        this.loadingLayout = findViewById(R.id.layoutLoading);

        this.contentLayout = findViewById(R.id.layoutContent);
        NullChecks.checkNotNull(this.contentLayout);
        // INVISIBLE keeps the content's space in the layout while hiding it until the timer
        // finishes.
        this.contentLayout.setVisibility(View.INVISIBLE);

        // Interval equals total time, so onTick has nothing to do and only onFinish matters.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Hide the loading layout and show the content
                NullChecks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                NullChecks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);

                // Views and listeners are set only here, so no button can fire onClick before
                // editText and imageView exist.
                imageView = findViewById(R.id.getDay);
                // Initialize UI of the app
                editText = findViewById(R.id.editText);
                Button paint1 = findViewById(R.id.paint1);
                NullChecks.checkNotNull(paint1);
                paint1.setOnClickListener(Image14.this);
                Button paint2 = findViewById(R.id.paint2);
                NullChecks.checkNotNull(paint2);
                paint2.setOnClickListener(Image14.this);
                Button paint3 = findViewById(R.id.paint3);
                NullChecks.checkNotNull(paint3);
                paint3.setOnClickListener(Image14.this);
                Button paint4 = findViewById(R.id.paint4);
                NullChecks.checkNotNull(paint4);
                paint4.setOnClickListener(Image14.this);
                Button paint5 = findViewById(R.id.paint5);
                NullChecks.checkNotNull(paint5);
                paint5.setOnClickListener(Image14.this);

                ImageButton icMenu = findViewById(R.id.icMenu);
                NullChecks.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image14.this);
                ImageButton getCam = findViewById(R.id.getCam);
                NullChecks.checkNotNull(getCam);
                getCam.setOnClickListener(Image14.this);

                ImageButton saveImage = findViewById(R.id.saveImage);
                NullChecks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image14.this);
                ImageButton sendImage = findViewById(R.id.sendImage);
                NullChecks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image14.this);

                // Draws the first picture the same way composeImage does, but without the overlays
                // and the text, since neither is chosen yet.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img14);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star04);
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                NullChecks.checkNotNull(canvasBitmap);
                Canvas canvas2 = new Canvas(canvasBitmap);
                canvas = canvas2;
                NullChecks.checkNotNull(backgroundBitmap);
                canvas2.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);

                if (canvas != null) {
                    NullChecks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
                }

                if (canvas != null) {
                    NullChecks.checkNotNull(starBitmap);
                    canvas.drawBitmap(starBitmap, 320.0f, 0.0f, paint);
                }

                if (canvas != null) {
                    Bitmap b = dayBitmap;
                    NullChecks.checkNotNull(b);
                    canvas.drawBitmap(b, 355.0f, 55.0f, paint);
                }

                // Shows the first picture; saving before any paint button encodes this version.
                if (imageView != null) {
                    imageView.setImageBitmap(canvasBitmap);
                }
            }
        }.start();
    }
}
