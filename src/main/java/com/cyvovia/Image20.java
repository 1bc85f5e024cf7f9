/*
 * Builds a 500 by 380 greeting image from drawable layers and the user's text, shows it as a
 * preview, and either saves it to the shared picture store or shares it through a chooser. A
 * two-second timer first keeps the content hidden. When it ends, it wires the click handlers and
 * draws a default preview of background, title, star and today's weekday badge. Each of the five
 * paint buttons picks an overlay drawable and calls drawImage, which rebuilds the shared
 * canvasBitmap from scratch and prints the typed text along its bottom. Save and send both
 * compress that same canvasBitmap as JPEG, so they export whatever was drawn last.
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

import checks.Checks;

/**
 * Serves as the single click listener for every button in the layout; onClick tells them apart by
 * view id.
 */
public final class Image20 extends Activity implements View.OnClickListener {

    public LinearLayout contentLayout;
    public LinearLayout loadingLayout;
    public ImageView imageView;
    public EditText textInput;
    /**
     * Composite of all layers. It is replaced by a new 500x380 ARGB_8888 bitmap on each draw, and
     * it is the bitmap that the preview, save and send all read.
     */
    public Bitmap canvasBitmap;
    public Bitmap backgroundBitmap;
    public Bitmap resultBitmap;
    /**
     * Overlay chosen by a paint button. drawImage draws it and sideBitmap, and only onClick
     * assigns them before calling drawImage.
     */
    public Bitmap frameBitmap;
    public Bitmap sideBitmap;
    public Bitmap titleBitmap;
    public Bitmap starBitmap;
    public Bitmap dayBitmap;
    public String text;
    public Canvas canvas;
    public Paint paint;

    /**
     * Weekday is read once at construction, so the badge does not change while this activity
     * instance lives, even across midnight.
     */
    public final Integer dayOfWeek;
    /**
     * Fixed at construction in yyyyMMdd_HHmmss form, so every save and send from one activity
     * instance reuses the same name.
     */
    public final String timestamp;
    public final String fileName;
    public File imageDir;
    public File imageFile;
    public Uri imageUri;

    public Image20() {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar != null ? calendar.get(Calendar.DAY_OF_WEEK) : null;
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        fileName = timestamp + ".jpg";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        this.loadingLayout = findViewById(R.id.layoutLoading);
        this.contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        // Kept invisible until the timer ends; invisible views take no clicks, and no listeners
        // are attached yet.
        contentLayout.setVisibility(View.INVISIBLE);

        // Shows the loading layout for two seconds, then builds the preview
        new CountDownTimer(2000L, 2000L) {
            @Override
            public final void onTick(long j) {}

            @Override
            public final void onFinish() {
                Image20 image = Image20.this;
                View loading = image.loadingLayout;
                Checks.checkNotNull(loading);
                loading.setVisibility(View.GONE);
                View content = image.contentLayout;
                Checks.checkNotNull(content);
                content.setVisibility(View.VISIBLE);

                // Views and listeners are bound only here. Because of that, drawImage, which reads
                // textInput, cannot be reached from a click before the timer finishes.
                image.imageView = image.findViewById(R.id.getDay);
                image.textInput = image.findViewById(R.id.editText);

                Button paint1 = image.findViewById(R.id.paint1);
                Checks.checkNotNull(paint1);
                paint1.setOnClickListener(image);
                Button paint2 = image.findViewById(R.id.paint2);
                Checks.checkNotNull(paint2);
                paint2.setOnClickListener(image);
                Button paint3 = image.findViewById(R.id.paint3);
                Checks.checkNotNull(paint3);
                paint3.setOnClickListener(image);
                Button paint4 = image.findViewById(R.id.paint4);
                Checks.checkNotNull(paint4);
                paint4.setOnClickListener(image);
                Button paint5 = image.findViewById(R.id.paint5);
                Checks.checkNotNull(paint5);
                paint5.setOnClickListener(image);
                ImageButton menuButton = image.findViewById(R.id.icMenu);
                Checks.checkNotNull(menuButton);
                menuButton.setOnClickListener(image);
                ImageButton camButton = image.findViewById(R.id.getCam);
                Checks.checkNotNull(camButton);
                camButton.setOnClickListener(image);
                ImageButton saveButton = image.findViewById(R.id.saveImage);
                Checks.checkNotNull(saveButton);
                saveButton.setOnClickListener(image);
                ImageButton sendButton = image.findViewById(R.id.sendImage);
                Checks.checkNotNull(sendButton);
                sendButton.setOnClickListener(image);

                // Default preview with the same layers as drawImage minus the overlay and the
                // text, because no paint button has been pressed yet.
                image.backgroundBitmap = BitmapFactory.decodeResource(image.getResources(), R.drawable.img20);
                image.titleBitmap = BitmapFactory.decodeResource(image.getResources(), R.drawable.img_title02);
                image.starBitmap = BitmapFactory.decodeResource(image.getResources(), R.drawable.star05);
                // All layer offsets below are in this bitmap's pixels, so changing its size moves
                // the star and badge relative to the edges.
                image.canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                // Must run before the badge is drawn below; it decodes the badge into dayBitmap
                // from the weekday read at construction.
                image.loadDayBitmap();
                image.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(image.canvasBitmap);
                Canvas canvas = image.canvas = new Canvas(image.canvasBitmap);
                Bitmap background = image.backgroundBitmap;
                Checks.checkNotNull(background);
                canvas.drawBitmap(background, 0.0F, 0.0F, image.paint);

                if (image.canvas != null) {
                    Bitmap title = image.titleBitmap;
                    Checks.checkNotNull(title);
                    image.canvas.drawBitmap(title, 0.0F, 0.0F, image.paint);
                }

                if (image.canvas != null) {
                    Bitmap star = image.starBitmap;
                    Checks.checkNotNull(star);
                    // Star and badge sit in the top right: the star starts at x 320, and the badge
                    // is 35 px further right and 55 px down.
                    image.canvas.drawBitmap(star, 320.0F, 0.0F, image.paint);
                }

                if (image.canvas != null) {
                    Bitmap day = image.dayBitmap;
                    Checks.checkNotNull(day);
                    image.canvas.drawBitmap(day, 355.0F, 55.0F, image.paint);
                }

                ImageView preview = image.imageView;
                if (preview != null) {
                    preview.setImageBitmap(image.canvasBitmap);
                }
            }
        }.start();
    }

    /**
     * Rebuilds the whole image on a fresh bitmap on every call, so overlays or text from an
     * earlier button press never build up. Layers are painted back to front: background, frame,
     * side, title, star, badge, then text, so each later layer covers the earlier ones.
     */
    public final void drawImage() {
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img20);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        this.starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star05);
        this.text = this.textInput.getText().toString();

        this.canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        loadDayBitmap();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Checks.checkNotNull(this.canvasBitmap);
        this.canvas = new Canvas(this.canvasBitmap);
        Checks.checkNotNull(this.backgroundBitmap);
        this.canvas.drawBitmap(this.backgroundBitmap, 0, 0, this.paint);

        Canvas canvas = this.canvas;
        if (canvas != null) {
            Checks.checkNotNull(this.frameBitmap);
            // Drawn 40 px above the top edge, so the top 40 rows of the overlay fall outside the
            // bitmap.
            canvas.drawBitmap(this.frameBitmap, 0, -40, this.paint);
        }

        if (this.canvas != null) {
            Checks.checkNotNull(this.sideBitmap);
            // Same drawable drawn a second time at x 400 and 10 px up, so only its left 100
            // columns fit inside the 500 px width.
            this.canvas.drawBitmap(this.sideBitmap, 400, -10, this.paint);
        }

        if (this.canvas != null) {
            Checks.checkNotNull(this.titleBitmap);
            // Title, star and badge come after the overlays so they stay on top of them.
            this.canvas.drawBitmap(this.titleBitmap, 0, 0, this.paint);
        }

        if (this.canvas != null) {
            Checks.checkNotNull(this.starBitmap);
            this.canvas.drawBitmap(this.starBitmap, 320, 0, this.paint);
        }

        if (this.canvas != null) {
            Checks.checkNotNull(this.dayBitmap);
            this.canvas.drawBitmap(this.dayBitmap, 355, 55, this.paint);
        }

        this.text = this.textInput.getText().toString();

        // Yellow text, filled and stroked at one pixel, 35 px in size, with a one-pixel black
        // shadow offset right and up.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35.0F);
        textPaint.setColor(Color.YELLOW);
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0f);
        Checks.checkNotNull(this.text);
        // Wraps the text to 480 px and centers each line within that width. Since the layout
        // starts at x 0, lines center around x 240 rather than the bitmap middle at 250. Empty
        // input gives one empty line that draws nothing.
        Layout layoutBuild = StaticLayout.Builder.obtain(this.text, 0, this.text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();
        Checks.checkNotNull(this.canvas);
        this.canvas.save();
        Checks.checkNotNull(this.canvas);
        // Text goes at the bottom of the image
        this.canvas.translate(0.0f, (this.canvas.getHeight() - layoutBuild.getHeight()) - 0.0f);
        // The layout draws from the translated origin. For example, a layout 90 px tall is shifted
        // to y 290 on the 380 px canvas, so its last line ends at the bottom edge.
        layoutBuild.draw(this.canvas);

    }

    // Picks the badge for the current day of the week (1 = Sunday ... 7 = Saturday)
    public final void loadDayBitmap() {
        // When no weekday was read, dayBitmap keeps whatever it held before.
        if (this.dayOfWeek == null) {
            return;
        }
        if (this.dayOfWeek.intValue() == 1) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        } else if (this.dayOfWeek.intValue() == 2) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        } else if (this.dayOfWeek.intValue() == 3) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        } else if (this.dayOfWeek.intValue() == 4) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        } else if (this.dayOfWeek.intValue() == 5) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        } else if (this.dayOfWeek.intValue() == 6) {
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (this.dayOfWeek.intValue() == 7) {
            Resources resources = getResources();
            this.dayBitmap = BitmapFactory.decodeResource(resources, R.drawable.sab);
        }
    }

    /**
     * Dispatches on the view id. Paint buttons redraw and fall through to refresh the preview,
     * while the camera, menu, save and send branches each return early and leave the preview as it
     * was.
     */
    @Override
    public void onClick(View view) {
        Checks.checkNotNullParameter(view, "v");
        int id = view.getId();
        if (id == R.id.paint1) {
            // Each paint button uses one drawable for both the frame and the side layer; paint1 to
            // paint5 map to cam01 to cam05.
            this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);

            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            drawImage();
            // resultBitmap just points at the freshly built canvasBitmap; the preview update after
            // the chain reads it.
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.paint2) {
            this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            drawImage();
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.paint3) {
            this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            drawImage();
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.paint4) {
            this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            drawImage();
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.paint5) {
            this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            drawImage();
            this.resultBitmap = this.canvasBitmap;
        } else if (id == R.id.getCam) {
            startActivity(new Intent(this, CamCapture.class));
            return;
        } else if (id == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
            return;
        } else if (id == R.id.saveImage) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Checks.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
            // Success toast is built up front but shown only after the write completes without an
            // exception.
            Toast toastMakeText = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            int i2 = Build.VERSION.SDK_INT;
            String str = this.fileName;
            try {
                // From Android 10 (Q) on, relative_path puts the entry under the Pictures
                // directory; the older branch inserts the same name and type without that column.
                if (i2 >= Build.VERSION_CODES.Q) {
                    // Display name is the savedImage string, an underscore, then fileName, giving
                    // the form prefix_yyyyMMdd_HHmmss.jpg.
                    contentValues.put("_display_name", getResources().getString(R.string.savedImage) + "_" + str);
                    contentValues.put("mime_type", "image/jpeg");
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                    Uri uriInsert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(uriInsert);
                    OutputStream outputStreamOpenOutputStream = contentResolver.openOutputStream(uriInsert);
                    Checks.checkNotNull(outputStreamOpenOutputStream);
                    if (this.canvasBitmap != null) {
                        // JPEG at quality 90. If no bitmap exists, the entry is still inserted and
                        // its stream closed with nothing written.
                        this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStreamOpenOutputStream);
                    }
                    outputStreamOpenOutputStream.close();
                } else {
                    contentValues.put("_display_name", getResources().getString(R.string.savedImage) + "_" + str);
                    contentValues.put("mime_type", "image/jpeg");
                    Uri uriInsert2 = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(uriInsert2);
                    OutputStream outputStreamOpenOutputStream2 = contentResolver.openOutputStream(uriInsert2);
                    Checks.checkNotNull(outputStreamOpenOutputStream2);
                    if (this.canvasBitmap != null) {
                        this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStreamOpenOutputStream2);
                    }
                    outputStreamOpenOutputStream2.close();
                }
                toastMakeText.show();
                return;
            } catch (Exception unused) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (id != R.id.sendImage) {
                return;
            }
            try {
                // Shared copy goes to the app's private files/images directory and reaches the
                // receiving app as a FileProvider content URI rather than a file path.
                File file = new File(getFilesDir(), "images");
                this.imageDir = file;
                // Stays true when the directory already exists, so mkdirs only runs, and can only
                // report failure, when the directory is missing.
                boolean dirReady = true;
                if (!file.exists()) {
                    Checks.checkNotNull(this.imageDir);
                    dirReady = this.imageDir.mkdirs();
                }
                if (dirReady) {
                    String str2 = "/" + this.timestamp + ".jpg";
                    FileOutputStream fileOutputStream = new FileOutputStream(this.imageDir + str2);
                    if (this.canvasBitmap != null) {
                        this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    }
                    fileOutputStream.close();
                    this.imageFile = new File(this.imageDir, str2);
                    // Authority is the package name plus .fileprovider and has to match the
                    // FileProvider declared for this package, or getUriForFile cannot map the
                    // file.
                    String str3 = getPackageName() + ".fileprovider";
                    Checks.checkNotNull(this.imageFile);
                    this.imageUri = FileProvider.getUriForFile(this, str3, this.imageFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the URI makes the check below skip sharing after a write failure.
                this.imageUri = null;
            }
            if (this.imageUri == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("output", this.imageUri);
            intent.setDataAndType(this.imageUri, getContentResolver().getType(this.imageUri));
            intent.putExtra("android.intent.extra.STREAM", this.imageUri);
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
            // The URI is also placed in ClipData so the read and write grant flags reach whichever
            // app the user picks in the chooser.
            intent.setClipData(ClipData.newRawUri("", this.imageUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent intentCreateChooser = Intent.createChooser(intent, getResources().getString(R.string.app_title));
            startActivity(intentCreateChooser);
            return;
        }
        // Reached only by the five paint branches, which leave the new composite in resultBitmap.
        ImageView preview = this.imageView;
        Checks.checkNotNull(preview);
        preview.setImageBitmap(this.resultBitmap);
    }
}
