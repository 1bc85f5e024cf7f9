/*
 * Builds a 500×380 picture from drawable resources and text the user types, shows it in an
 * ImageView, and can save it to the shared image collection or share it through another app.
 * onCreate shows a loading layout for two seconds, then a CountDownTimer callback looks up the
 * views, registers the activity as click listener and draws a first preview (background, title,
 * star, day-of-week image). Each paint button loads one overlay drawable, and composeImage redraws
 * everything plus that overlay and the typed text into a fresh baseBitmap. The save and send
 * buttons both compress whatever baseBitmap currently holds, naming the file from the timestamp
 * fixed when the activity was constructed.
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

import checks.NullChecks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Image19 extends Activity implements View.OnClickListener {
    public Bitmap backgroundBitmap;
    public Bitmap baseBitmap;
    /**
     * Canvas bound to baseBitmap; it is rebuilt each time baseBitmap is replaced, so drawing
     * always lands on the bitmap that is shown, saved and shared.
     */
    public Canvas canvas;
    public LinearLayout contentLayout;
    public Bitmap dayBitmap;
    // Calendar.DAY_OF_WEEK at creation time, or null if no calendar was available
    public final Integer dayOfWeek;
    public EditText editText;
    public Bitmap frameBitmap;
    public File imageDir;
    public File imageFile;
    public Uri imageUri;
    public ImageView imageView;
    public LinearLayout loadingLayout;
    public Paint paint;
    /**
     * Set to baseBitmap after each paint button, and the bitmap the ImageView shows once onClick
     * falls out of the switch.
     */
    public Bitmap resultBitmap;
    public Bitmap sideBitmap;
    public Bitmap starBitmap;
    public String text;
    public Bitmap titleBitmap;
    /**
     * Fixed once per activity instance, so every save and every share from this screen reuses the
     * same name.
     */
    public final String timeStamp;
    public final String fileName;

    public Image19() {
        Calendar c = Calendar.getInstance();
        if (c == null) {
            dayOfWeek = null;
        } else {
            // 7 is Calendar.DAY_OF_WEEK, which runs from 1 (Calendar.SUNDAY) to 7
            // (Calendar.SATURDAY); loadDayBitmap relies on exactly this range.
            dayOfWeek = Integer.valueOf(c.get(7));
        }
        // The pattern gives eight date digits, an underscore and six time digits (15 characters);
        // fileName appends ".jpg" to make 19.
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        fileName = timeStamp.concat(".jpg");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);
        LinearLayout rootLayout = findViewById(R.id.linearLayout);
        this.loadingLayout = findViewById(R.id.layoutLoading);
        this.contentLayout = findViewById(R.id.layoutContent);
        LinearLayout linearLayout = this.contentLayout;
        NullChecks.checkNotNull(linearLayout);
        // The content stays hidden until the timer below finishes.
        linearLayout.setVisibility(View.INVISIBLE);
        // Using 2000 ms for both the total time and the tick interval makes the timer a single
        // two-second delay; onTick does nothing.
        final long j = 2000;
        CountDownTimer countDownTimer = new CountDownTimer(j, j) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LinearLayout linearLayout = Image19.this.loadingLayout;
                NullChecks.checkNotNull(linearLayout);
                // The loading layout is replaced by the content.
                linearLayout.setVisibility(View.GONE);
                linearLayout = Image19.this.contentLayout;
                NullChecks.checkNotNull(linearLayout);
                linearLayout.setVisibility(View.VISIBLE);
                // Views are looked up and listeners registered only here, so onClick cannot run
                // before imageView and editText are assigned, which composeImage depends on.
                Image19.this.imageView = (ImageView) Image19.this.findViewById(R.id.getDay);
                Image19.this.editText = (EditText) Image19.this.findViewById(R.id.editText);
                Button button = (Button) Image19.this.findViewById(R.id.paint1);
                NullChecks.checkNotNull(button);
                button.setOnClickListener(Image19.this);
                button = (Button) Image19.this.findViewById(R.id.paint2);
                NullChecks.checkNotNull(button);
                button.setOnClickListener(Image19.this);
                button = (Button) Image19.this.findViewById(R.id.paint3);
                NullChecks.checkNotNull(button);
                button.setOnClickListener(Image19.this);
                button = (Button) Image19.this.findViewById(R.id.paint4);
                NullChecks.checkNotNull(button);
                button.setOnClickListener(Image19.this);
                button = (Button) Image19.this.findViewById(R.id.paint5);
                NullChecks.checkNotNull(button);
                button.setOnClickListener(Image19.this);
                ImageButton imageButton = (ImageButton) Image19.this.findViewById(R.id.icMenu);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image19.this);
                imageButton = (ImageButton) Image19.this.findViewById(R.id.getCam);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image19.this);
                imageButton = (ImageButton) Image19.this.findViewById(R.id.saveImage);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image19.this);
                imageButton = (ImageButton) Image19.this.findViewById(R.id.sendImage);
                NullChecks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image19.this);
                // The first preview uses the same resources and positions as composeImage, but
                // with no overlay and no text.
                Image19.this.backgroundBitmap = BitmapFactory.decodeResource(Image19.this.getResources(), R.drawable.img19);
                Image19.this.titleBitmap = BitmapFactory.decodeResource(Image19.this.getResources(), R.drawable.img_title01);
                Image19.this.starBitmap = BitmapFactory.decodeResource(Image19.this.getResources(), R.drawable.star04);
                // All drawing offsets in this class assume this 500×380 size; a bitmap drawn past
                // the edges is simply clipped.
                Image19.this.baseBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                Image19.this.loadDayBitmap();
                Image19.this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap base = Image19.this.baseBitmap;
                NullChecks.checkNotNull(base);
                Canvas newCanvas = Image19.this.canvas = new Canvas(base);
                Bitmap background = Image19.this.backgroundBitmap;
                NullChecks.checkNotNull(background);
                // Draw order sets the stacking: each later bitmap covers what is already drawn
                // where they overlap, so the background must come first.
                newCanvas.drawBitmap(background, 0.0f, 0.0f, Image19.this.paint);
                Canvas currentCanvas = Image19.this.canvas;
                if (currentCanvas != null) {
                    Bitmap title = Image19.this.titleBitmap;
                    NullChecks.checkNotNull(title);
                    currentCanvas.drawBitmap(title, 0.0f, 0.0f, Image19.this.paint);
                }
                currentCanvas = Image19.this.canvas;
                if (currentCanvas != null) {
                    Bitmap star = Image19.this.starBitmap;
                    NullChecks.checkNotNull(star);
                    currentCanvas.drawBitmap(star, 320.0f, 0.0f, Image19.this.paint);
                }
                currentCanvas = Image19.this.canvas;
                if (currentCanvas != null) {
                    Bitmap day = Image19.this.dayBitmap;
                    NullChecks.checkNotNull(day);
                    // The day image sits at (355, 55), drawn after the star at x 320 so it lies on
                    // top of it.
                    currentCanvas.drawBitmap(day, 355.0f, 55.0f, Image19.this.paint);
                }
                ImageView imageView = Image19.this.imageView;
                if (imageView != null) {
                    // The preview is the same bitmap that save and send compress if no paint
                    // button is pressed first.
                    imageView.setImageBitmap(Image19.this.baseBitmap);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Picks the day image for dayOfWeek: 1 gives dom, 2 seg, and so on up to 7 giving sab;
     * composeImage and the timer callback both draw the result at (355, 55).
     */
    public final void loadDayBitmap() {
        // With no day value, dayBitmap keeps whatever it held before.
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
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
        }
    }

    @Override
    public void onClick(View v) {
        NullChecks.checkNotNullParameter(v, "v");
        Intent intent;
        switch (v.getId()) {
            // The two navigation buttons start another activity and return, leaving the preview
            // unchanged.
            case R.id.getCam:
                intent = new Intent(this, CamCapture.class);
                startActivity(intent);
                return;
            case R.id.icMenu:
                intent = new Intent(this, MenuImages.class);
                startActivity(intent);
                return;
            case R.id.paint1:
                // The same drawable is used as both frameBitmap and sideBitmap; composeImage draws
                // it twice at different offsets.
                this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
                this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
                composeImage();
                // composeImage replaced baseBitmap with a new bitmap, so resultBitmap must be read
                // after the call to pick up the new picture.
                this.resultBitmap = this.baseBitmap;
                break;
            case R.id.paint2:
                this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
                this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
                composeImage();
                this.resultBitmap = this.baseBitmap;
                break;
            case R.id.paint3:
                this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
                this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
                composeImage();
                this.resultBitmap = this.baseBitmap;
                break;
            case R.id.paint4:
                this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
                this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
                composeImage();
                this.resultBitmap = this.baseBitmap;
                break;
            case R.id.paint5:
                this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
                this.sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
                composeImage();
                this.resultBitmap = this.baseBitmap;
                break;
            case R.id.saveImage:
                ContentValues values = new ContentValues();
                ContentResolver resolver = getContentResolver();
                NullChecks.checkNotNullValue(resolver, "getContentResolver(...)");
                OutputStream fos;
                Bitmap bitmap;
                // Built before the attempt but shown only after the stream is closed, so the
                // success message never appears on failure.
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
                try {
                    String name;
                    // From Android 10 the row can name a folder under shared storage, so the image
                    // is placed in Pictures.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        name = getResources().getString(R.string.savedImage) + "_" + this.fileName;
                        values.put("_display_name", name);
                        values.put("mime_type", "image/jpeg");
                        values.put("relative_path", Environment.DIRECTORY_PICTURES);
                        // The insert creates an empty media entry; its URI is then opened for
                        // writing and filled by compress.
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        NullChecks.checkNotNull(imageUri);
                        fos = resolver.openOutputStream(imageUri);
                        NullChecks.checkNotNull(fos);
                        bitmap = this.baseBitmap;
                        if (bitmap != null) {
                            // JPEG at quality 90; the picture is written only if a bitmap has been
                            // built.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                    } else {
                        name = getResources().getString(R.string.savedImage) + "_" + this.fileName;
                        values.put("_display_name", name);
                        values.put("mime_type", "image/jpeg");
                        Uri imageUri2 = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        NullChecks.checkNotNull(imageUri2);
                        fos = resolver.openOutputStream(imageUri2);
                        NullChecks.checkNotNull(fos);
                        bitmap = this.baseBitmap;
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                    }
                    fos.close();
                    toast.show();
                    return;
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.sendImage:
                createFile:
                {
                    try {
                        // App-private files directory; other apps reach the file only through the
                        // content URI made below.
                        this.imageDir = new File(getFilesDir(), "images");
                        if (!this.imageDir.exists()) {
                            File dir = this.imageDir;
                            NullChecks.checkNotNull(dir);
                            // If the directory cannot be made, the labelled block is left and
                            // imageUri keeps its earlier value; on a first try that is null and
                            // onClick stops at the check below.
                            if (!dir.mkdirs()) {
                                break createFile;
                            }
                        }
                        String fileSuffix = "/" + this.timeStamp + ".jpg";
                        // FileOutputStream truncates an existing file, so sharing again from the
                        // same screen overwrites the earlier JPEG.
                        FileOutputStream fos2 = new FileOutputStream(this.imageDir + fileSuffix);
                        if (this.baseBitmap != null) {
                            this.baseBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos2);
                        }
                        fos2.close();
                        // File joins the child onto imageDir, giving the same path that was just
                        // written.
                        this.imageFile = new File(this.imageDir, fileSuffix);
                        // getUriForFile needs a FileProvider declared with this authority whose
                        // paths include the images directory under getFilesDir().
                        String authority = getPackageName() + ".fileprovider";
                        File file = this.imageFile;
                        NullChecks.checkNotNull(file);
                        this.imageUri = FileProvider.getUriForFile(this, authority, file);
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                        this.imageUri = null;
                    }
                }
                if (this.imageUri == null) {
                    return;
                }
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.putExtra("output", this.imageUri);
                sendIntent.setDataAndType(this.imageUri, getContentResolver().getType(this.imageUri));
                sendIntent.putExtra("android.intent.extra.STREAM", this.imageUri);
                // setType clears the data set two lines up, so the receiver gets the URI through
                // EXTRA_STREAM and the ClipData.
                sendIntent.setType("image/*");
                sendIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
                // Putting the URI in ClipData lets the grant flags below apply to it when the
                // chooser starts the target app.
                sendIntent.setClipData(ClipData.newRawUri("", this.imageUri));
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.app_title));
                startActivity(shareIntent);
                return;
            default:
                return;
        }
        // Only the five paint cases reach here; every other case returns inside the switch.
        ImageView view = this.imageView;
        NullChecks.checkNotNull(view);
        view.setImageBitmap(this.resultBitmap);
    }

    /**
     * Redraws the whole picture into a new bitmap: background, then the chosen overlay twice,
     * title, star and day image, then the typed text anchored at the bottom. Callers must set
     * frameBitmap and sideBitmap first, and editText must already be looked up.
     */
    public final void composeImage() {
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img19);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        this.starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star04);
        this.text = this.editText.getText().toString();
        // A new bitmap each call, so earlier references such as resultBitmap keep the previous
        // picture until reassigned.
        this.baseBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        loadDayBitmap();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap base = this.baseBitmap;
        NullChecks.checkNotNull(base);
        Canvas newCanvas = this.canvas = new Canvas(base);
        Bitmap background = this.backgroundBitmap;
        NullChecks.checkNotNull(background);
        newCanvas.drawBitmap(background, 0.0f, 0.0f, this.paint);

        if (this.canvas != null) {
            Bitmap frame = this.frameBitmap;
            NullChecks.checkNotNull(frame);
            // Drawn 40 px above the top edge, so the overlay's top 40 rows fall outside the
            // bitmap.
            this.canvas.drawBitmap(frame, 0.0f, -40.0f, this.paint);
        }
        if (this.canvas != null) {
            Bitmap side = this.sideBitmap;
            NullChecks.checkNotNull(side);
            // Starting at x 400 leaves only 100 px of width inside the 500 px bitmap, showing the
            // overlay's left part at the right edge.
            this.canvas.drawBitmap(side, 400.0f, -10.0f, this.paint);
        }
        if (this.canvas != null) {
            Bitmap title = this.titleBitmap;
            NullChecks.checkNotNull(title);
            // Title and star are drawn after the overlay so they stay visible on top of it.
            this.canvas.drawBitmap(title, 0.0f, 0.0f, this.paint);
        }
        if (this.canvas != null) {
            Bitmap star = this.starBitmap;
            NullChecks.checkNotNull(star);
            this.canvas.drawBitmap(star, 320.0f, 0.0f, this.paint);
        }
        if (this.canvas != null) {
            Bitmap day = this.dayBitmap;
            NullChecks.checkNotNull(day);
            this.canvas.drawBitmap(day, 355.0f, 55.0f, this.paint);
        }
        this.text = this.editText.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 35 px white text, filled and stroked 1 px so the glyphs look slightly bolder.
        textPaint.setTextSize(35.0f);
        textPaint.setColor(Color.WHITE);
        // The shadow is opaque black, offset 1 px right and 1 px up, so the text stays readable
        // on light areas.
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0f);
        NullChecks.checkNotNull(this.text);
        // Lines wrap at 480 px and are centred within that width, starting at x 0, so a centred
        // line sits 10 px left of the bitmap's centre (240 versus 250).
        Layout textLayout = StaticLayout.Builder.obtain(this.text, 0, this.text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0f, 1.0f).setIncludePad(false).build();

        Canvas textCanvas = this.canvas;
        NullChecks.checkNotNull(textCanvas);
        textCanvas.save();
        textCanvas = this.canvas;
        NullChecks.checkNotNull(textCanvas);
        NullChecks.checkNotNull(this.canvas);
        // Moves the origin so the layout's bottom meets the bitmap's bottom: for a layout 80 px
        // tall on the 380 px bitmap, text starts at y 300.
        textCanvas.translate(0.0f, this.canvas.getHeight() - textLayout.getHeight() - 0.0f);
        // The text is drawn into baseBitmap itself; onClick then shows it by handing resultBitmap
        // to the ImageView.
        textLayout.draw(this.canvas);
    }
}
