/*
 * Builds a 500 by 380 picture from drawable layers, the current weekday badge and the user's text,
 * then shows it, saves it to the shared image collection or shares it. After a two-second loading
 * screen, onCreate wires every button to onClick and paints a first version without frame or text.
 * Each paint button loads one drawable into frameBitmap and decorBitmap, then drawImage repaints
 * canvasBitmap from scratch and the result is shown. Save and share both compress whatever
 * canvasBitmap holds at that moment as JPEG, named by the timestamp fixed when the activity was
 * created. The canvas, paint and bitmap fields are shared state that drawImage rebuilds on each
 * call.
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
 * Acts as the single click listener for all nine buttons; onClick tells them apart by view id.
 */
public final class Image06 extends Activity implements View.OnClickListener {

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    /**
     * Calendar weekday, 1 to 7, taken once when the activity is constructed and not refreshed
     * afterwards.
     */
    public final Integer dayOfWeek;
    /**
     * Captured once per instance, so every save and share from the same activity reuses this name;
     * the pattern gives date digits, an underscore, then the time to the second.
     */
    public final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    public final String fileName = timestamp.concat(".jpg");

    /**
     * Set by the share branch to a FileProvider content URI; the save branch declares its own
     * local of the same name and leaves this field alone.
     */
    public Uri imageUri;
    public File imageDir;
    public File imageFile;

    public Bitmap backgroundBitmap;
    public Bitmap frameBitmap;
    public Bitmap decorBitmap;
    public Bitmap dayBitmap;
    public Bitmap titleBitmap;
    public Bitmap starBitmap;
    /**
     * The composed picture that is displayed, saved and shared; drawImage replaces it with a new
     * bitmap on each call.
     */
    public Bitmap canvasBitmap;
    public Bitmap displayBitmap;

    public Canvas canvas;
    public Paint paint;

    public ImageView imageView;
    public EditText textInput;

    public String text;

    public Image06() {
        final Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone and locale, so the weekday follows the
        // device settings.
        dayOfWeek = calendar != null ? Integer.valueOf(calendar.get(Calendar.DAY_OF_WEEK)) : null;
    }

    // Picks the weekday badge; Calendar counts Sunday as 1
    public final void loadDayBitmap() {
        // Any other value, including null, leaves dayBitmap as it was.
        if (dayOfWeek != null && dayOfWeek == 1) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
        } else if(dayOfWeek != null && dayOfWeek == 2) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
        } else if(dayOfWeek != null && dayOfWeek == 3) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
        } else if(dayOfWeek != null && dayOfWeek == 4) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
        } else if(dayOfWeek != null && dayOfWeek == 5) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
        } else if(dayOfWeek != null && dayOfWeek == 6) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
        } else if (dayOfWeek != null && dayOfWeek == 7) {
            dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);

        final LinearLayout linearLayout = findViewById(R.id.linearLayout);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);

        // INVISIBLE rather than GONE, so the content keeps its layout space while the loading
        // layout shows.
        contentLayout.setVisibility(View.INVISIBLE);

        // Interval equals duration, so onTick does no work and only onFinish matters; it runs
        // once, about two seconds after start.
        new CountDownTimer(2 * 1000, 2 * 1000) {
            public void onTick(long millisUntilFinished) { }

            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // These views are looked up only here, so imageView and textInput stay null until
                // the timer fires, and drawImage, which reads textInput, needs this to have run
                // first.
                imageView = findViewById(R.id.getDay);
                textInput = findViewById(R.id.editText);


                final Button paint1 = findViewById(R.id.paint1);
                paint1.setOnClickListener(Image06.this);

                final Button paint2 = findViewById(R.id.paint2);
                paint2.setOnClickListener(Image06.this);

                final Button paint3 = findViewById(R.id.paint3);
                paint3.setOnClickListener(Image06.this);

                final Button paint4 = findViewById(R.id.paint4);
                paint4.setOnClickListener(Image06.this);

                final Button paint5 = findViewById(R.id.paint5);
                paint5.setOnClickListener(Image06.this);

                final ImageButton menu = findViewById(R.id.icMenu);
                menu.setOnClickListener(Image06.this);

                final ImageButton getCam = findViewById(R.id.getCam);
                getCam.setOnClickListener(Image06.this);

                final ImageButton saveImage = findViewById(R.id.saveImage);
                saveImage.setOnClickListener(Image06.this);

                final ImageButton sendImage = findViewById(R.id.sendImage);
                sendImage.setOnClickListener(Image06.this);

                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title06);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star01);
                // decodeResource scales drawables to the screen density, so the pixel size of each
                // layer depends on the device, while this canvas stays fixed at 500 by 380 and
                // clips anything beyond it.
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                loadDayBitmap();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(canvasBitmap);
                // Layers paint in call order, each over the last: background, title, star at x
                // 320, then the weekday badge at 355,55.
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

                if (imageView != null) {
                    imageView.setImageBitmap(canvasBitmap);
                }

            }
        }.start();
    }

    /**
     * Rebuilds canvasBitmap from scratch: it reloads the fixed layers, makes a new bitmap and
     * canvas, and paints background, frame, decor, title, star, badge and finally the text, so the
     * text sits on top. frameBitmap and decorBitmap must already be set, which onClick does just
     * before calling this.
     */
    public final void drawImage() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title06);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star01);

        text = textInput.getText().toString();

        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        loadDayBitmap();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

        if (canvas != null) {
            // Negative y shifts the frame 40 pixels up, so its top 40 rows fall outside the
            // canvas; the decor at 400,-10 likewise loses its top 10 rows.
            canvas.drawBitmap(frameBitmap, 0, -40, paint);
        }

        if (canvas != null) {
            canvas.drawBitmap(decorBitmap, 400, -10, paint);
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

        text = textInput.getText().toString();

        // Yellow fill plus a 1-pixel stroke in the same paint thickens the glyphs; the black
        // shadow sits 1 pixel right and 1 pixel up.
        final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(35.0f);
        textPaint.setColor(Color.YELLOW);
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0f);
        // Wraps the text to 480 pixels and centers each line within that width; since the layout
        // starts at x 0, lines center around x 240 rather than the canvas middle at 250.
        final Layout build = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();
        canvas.save();
        // Places the text block at the bottom of the picture
        canvas.translate(0.0f, canvas.getHeight() - build.getHeight() - 0.0f);
        // With a layout 84 pixels tall the offset is 380 - 84 = 296, so the last line ends on the
        // bottom edge; text taller than 380 gets a negative offset and its first lines are cut
        // off.
        build.draw(canvas);

    }

    @Override
    public void onClick(View v) {
        // Each paint branch loads one drawable into both frameBitmap and decorBitmap, so the same
        // image appears twice, at 0,-40 and at 400,-10, then the new canvasBitmap is shown.
        if (v.getId() == R.id.paint1) {

            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            drawImage();
            // displayBitmap refers to the same bitmap object as canvasBitmap.
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if (v.getId() == R.id.paint2) {

            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            drawImage();
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if(v.getId() == R.id.paint3) {

            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            drawImage();
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if(v.getId() == R.id.paint4) {

            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            drawImage();
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if(v.getId() == R.id.paint5) {

            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            drawImage();
            displayBitmap = canvasBitmap;
            imageView.setImageBitmap(displayBitmap);
        } else if(v.getId() == R.id.getCam) {
            final Intent intent = new Intent(this, CamCapture.class);
            startActivity(intent);
        } else if(v.getId() == R.id.icMenu) {
            final Intent intent = new Intent(this, MenuImages.class);
            startActivity(intent);
        } else if(v.getId() == R.id.saveImage) {
            OutputStream fos;
            ContentValues values = new ContentValues();
            ContentResolver resolver = getContentResolver();
            // The success toast is built up front but shown only after the stream closes without
            // an exception.
            Toast saveSuc = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

            try {

                // From Android 10 the row gets a relative path so the file lands under Pictures;
                // older versions omit that column and leave the location to the MediaStore.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    // insert creates the media row and returns its URI, and the JPEG is written
                    // through the resolver stream rather than a file path; JPEG at quality 90
                    // keeps no alpha channel.
                    final Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    fos = resolver.openOutputStream(imageUri);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                } else {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                    final Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    fos = resolver.openOutputStream(imageUri);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                }
                fos.close();
                saveSuc.show();

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.sendImage) {
            try {
                // Files go under images in the app's private files directory, where a FileProvider
                // can expose them.
                imageDir = new File(getFilesDir(), "images");


                if (!imageDir.exists()) {
                    if (!imageDir.mkdirs()) {
                    } else {
                            // imageName begins with a slash, so string concatenation yields
                            // imageDir/timestamp.jpg, and new File(imageDir, imageName) resolves
                            // to the same path; because the timestamp is per instance, sharing
                            // again overwrites this file.
                            final String imageName = "/" + timestamp + ".jpg";
                            final FileOutputStream fileOutputStream = new FileOutputStream(imageDir + imageName);

                            if (canvasBitmap != null) {
                                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                            }
                            fileOutputStream.close();

                            imageFile = new File(imageDir, imageName);
                        // The authority must match a FileProvider declared for this package, and
                        // the file must sit under a path that provider exposes.
                        final String authority = getPackageName() + ".fileprovider";
                        final File file = imageFile;
                        imageUri = FileProvider.getUriForFile(this, authority, file);
                    }
                } else {
                        final String imageName = "/" + timestamp + ".jpg";
                        final FileOutputStream fileOutputStream = new FileOutputStream(imageDir + imageName);

                        if (canvasBitmap != null) {
                            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        }
                        fileOutputStream.close();

                        imageFile = new File(imageDir, imageName);
                        final String authority = getPackageName() + ".fileprovider";
                        final File file = imageFile;
                        imageUri = FileProvider.getUriForFile(this, authority, file);
                }
            } catch (IOException e) {
                e.printStackTrace();
                imageUri = null;
            }
            if (imageUri == null) {
                return;
            }

            // setType below clears the data set by setDataAndType, so the receiver gets the URI
            // through EXTRA_STREAM and the ClipData, which is what the read and write grant flags
            // then cover.
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            sendIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));

            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            sendIntent.setType("image/*");

            sendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            sendIntent.setClipData(ClipData.newRawUri("", imageUri));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The chooser lets the user pick the receiving app and is titled with the app title
            // string.
            final Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.app_title));
            startActivity(shareIntent);
        }
    }
}
