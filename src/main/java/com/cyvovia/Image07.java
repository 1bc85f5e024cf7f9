/*
 * Builds a 500×380 greeting picture from drawable layers (a background, a title, a star and a
 * badge chosen by the weekday), shows it in a preview, and lets the user save it to the shared
 * image collection or share it through a chooser. The constructor fixes the weekday and a
 * timestamp once, so every render, save and share in one activity instance uses the same badge and
 * file name. After a two-second loading screen the first composite appears and the buttons are
 * wired. A colour button then loads its overlay and calls renderImage, which redraws every layer
 * plus the typed text into the composite field that save and share read.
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

public final class Image07 extends Activity implements View.OnClickListener {

    /**
     * Layer bitmaps are decoded again from resources on each render. composite holds the latest
     * rendered picture and is what the preview, save and share use; currentBitmap only mirrors it
     * after a colour button.
     */
    public Bitmap paintTop, paintSide, titleBitmap, starBitmap, dayBitmap, composite, background, currentBitmap;
    public LinearLayout contentLayout, loadingLayout;
    public Uri imageUri;
    public File imagesDir, imageFile;
    public Canvas canvas;
    public Paint paint;
    public String text;

    public EditText inputText;
    public ImageView previewView;

    /**
     * All three are set once at construction. dayOfWeek is a Calendar constant from 1 (Sunday) to
     * 7 (Saturday) and picks the badge in loadDayBitmap.
     */
    public final Integer dayOfWeek;
    public final String timeStamp;
    public final String fileName;

    public Image07() {
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar != null ? calendar.get(Calendar.DAY_OF_WEEK) : null;
        // timeStamp follows yyyyMMdd_HHmmss in the device locale and fileName appends .jpg, so
        // repeated saves and shares from one screen reuse one name, and the share copy in the
        // images folder is overwritten each time.
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        fileName = timeStamp+".jpg";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);

        // Content stays hidden, so its buttons cannot be pressed, until the timer below has wired
        // them.
        contentLayout.setVisibility(View.INVISIBLE);

        // With duration and interval both 2000 ms, onTick has nothing to do; all setup waits for
        // onFinish, which runs on the main thread about two seconds later.
        new CountDownTimer(2000,2000){
            public void onTick(long millisUntilFinished) {}

            public final void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                previewView = findViewById(R.id.getDay);

                inputText = findViewById(R.id.editText);

                View paint1 = findViewById(R.id.paint1);
                View paint2 = findViewById(R.id.paint2);
                View paint3 = findViewById(R.id.paint3);
                View paint4 = findViewById(R.id.paint4);
                View paint5 = findViewById(R.id.paint5);
                View icMenu = findViewById(R.id.icMenu);
                View getCam = findViewById(R.id.getCam);
                View saveImage = findViewById(R.id.saveImage);
                View sendImage = findViewById(R.id.sendImage);

                ((Button)paint1).setOnClickListener(Image07.this);
                ((Button)paint2).setOnClickListener(Image07.this);
                ((Button)paint3).setOnClickListener(Image07.this);
                ((Button)paint4).setOnClickListener(Image07.this);
                ((Button)paint5).setOnClickListener(Image07.this);
                ((ImageButton)icMenu).setOnClickListener(Image07.this);
                ((ImageButton)getCam).setOnClickListener(Image07.this);
                ((ImageButton)saveImage).setOnClickListener(Image07.this);
                ((ImageButton)sendImage).setOnClickListener(Image07.this);

                // The first preview has no colour overlay and no text, since paintTop and
                // paintSide are only set by a colour button.
                background = BitmapFactory.decodeResource(getResources(), R.drawable.img07);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);
                composite = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                loadDayBitmap();

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // The local and the field point to one canvas over composite, so drawing order
                // sets stacking: background, title at the origin, star at x 320, then the day
                // badge at (355, 55).
                final Canvas canvas = Image07.this.canvas = new Canvas(composite);
                canvas.drawBitmap(background, 0.0f, 0.0f, paint);


                if (Image07.this.canvas != null){
                    Image07.this.canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
                }


                if (Image07.this.canvas != null){
                    Image07.this.canvas.drawBitmap(starBitmap, 320.0f, 0.0f, paint);
                }


                if (Image07.this.canvas != null){
                    Image07.this.canvas.drawBitmap(dayBitmap, 355.0f, 55.0f, paint);
                }

                if (previewView != null){
                    previewView.setImageBitmap(composite);
                }
            }
        }.start();
    }

    /**
     * Rebuilds the composite from scratch on every call rather than drawing over the old one. It
     * reads paintTop and paintSide, so it relies on a colour button having loaded them first, as
     * onClick does.
     */
    public final void renderImage() {
        // Renderiza a imagem com o nome digitado e o dia da semana
        background = BitmapFactory.decodeResource(getResources(), R.drawable.img07);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star02);

        text = inputText.getText().toString();

        composite = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

        loadDayBitmap();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(composite);

        canvas.drawBitmap(background, 0, 0, paint);

        // Each layer covers the ones before it. The top overlay is drawn 40 px above the edge so
        // its upper part is cut off, and the side overlay starts at x 400 and 10 px up, covering
        // the right 100 px of the 500 px width.
        if (canvas != null) canvas.drawBitmap(paintTop, 0, -40, paint);
        if (canvas != null) canvas.drawBitmap(paintSide, 400, -10, paint);
        if (canvas != null) canvas.drawBitmap(titleBitmap, 0, 0, paint);
        if (canvas != null) canvas.drawBitmap(starBitmap, 320, 0, paint);
        if (canvas != null) canvas.drawBitmap(dayBitmap, 355, 55, paint);

        text = inputText.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // White 35 px fill plus a 1 px stroke thickens the glyphs, and the black shadow sits 1 px
        // right and 1 px up to keep the text readable over the overlays.
        textPaint.setTextSize(35);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1f);

        // Text wraps at 480 px and each line is centred within that width starting at x 0, so
        // lines centre on x 240 rather than on the 500 px canvas centre.
        Layout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0, 1).setIncludePad(false).build();
        // Desenha o texto centralizado na parte de baixo da imagem
        canvas.save();
        // Shifting down by canvas height minus layout height puts the last line on the bottom
        // edge. For a layout 80 px tall the block starts at y 300 of 380, and with include-padding
        // off there is no extra gap below it.
        canvas.translate(0f, canvas.getHeight() - staticLayout.getHeight() - 0f);
        staticLayout.draw(canvas);
    }
    /**
     * Decodes the badge drawable for the stored weekday into dayBitmap. If dayOfWeek is null, no
     * branch matches and dayBitmap keeps whatever it held before.
     */
    public final void loadDayBitmap() {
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
    public void onClick(final View v) {
        // All nine buttons share this listener and are told apart by view id.
        int i = v.getId();
        if (i == R.id.paint1) {
            // The same drawable feeds both the top and the side overlay. The five colour branches
            // differ only in which drawable they load.
            paintTop = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            paintSide = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            renderImage();
            currentBitmap = composite;
            previewView.setImageBitmap(currentBitmap);
        }else if (i == R.id.paint2) {
            paintTop = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            paintSide = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            renderImage();
            currentBitmap = composite;
            previewView.setImageBitmap(currentBitmap);
        }else if (i == R.id.paint3) {
            paintTop = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            paintSide = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            renderImage();
            currentBitmap = composite;
            previewView.setImageBitmap(currentBitmap);
        }else if (i == R.id.paint4) {
            paintTop = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            paintSide = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            renderImage();
            currentBitmap = composite;
            previewView.setImageBitmap(currentBitmap);
        }else if (i == R.id.paint5) {
            paintTop = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            paintSide = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            renderImage();
            currentBitmap = composite;
            previewView.setImageBitmap(currentBitmap);
        }else if (i == R.id.getCam) {
            startActivity(new Intent(Image07.this, CamCapture.class));
        }else if (i == R.id.icMenu) {
            startActivity(new Intent(Image07.this, MenuImages.class));
        }else if (i == R.id.saveImage) {
            final ContentValues contentValues = new ContentValues();
            final ContentResolver contentResolver = getContentResolver();
            // The success toast is built up front but only shown once the stream has closed
            // without error.
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

            try {
                final int version = Build.VERSION.SDK_INT;
                OutputStream outputStream;
                Bitmap bitmap;
                // From Android 10 (Q) the entry is placed under the Pictures relative path. Older
                // versions leave the location to the media store's default. Both branches write
                // the current composite as JPEG at quality 90.
                if (version >= Build.VERSION_CODES.Q) {
                    contentValues.put("_display_name", getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put("mime_type", "image/jpeg");
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                    final Uri insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputStream = contentResolver.openOutputStream(insert);
                    bitmap = composite;
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                } else {
                    contentValues.put("_display_name", getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put("mime_type", "image/jpeg");
                    final Uri insert2 = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputStream = contentResolver.openOutputStream(insert2);
                    bitmap = composite;
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                }
                outputStream.close();
                toast.show();
            }
            catch (final Exception ex) {
                // Any failure in insert, open, compress or close lands here, including a null URI
                // returned by insert, and only the failure toast is shown.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
        }else if (i == R.id.sendImage) {
                //Share Image
                try {
                    // The share copy lives in app-private storage under files/images, named by the
                    // fixed timestamp.
                    imagesDir = new File(getFilesDir(), "images");
                    if (!imagesDir.exists() && !imagesDir.mkdirs()){
                    }else{
                        final String imagePath = "/"+timeStamp+".jpg";
                        // imagesDir followed by the slash-prefixed name gives the same path that
                        // new File(imagesDir, imagePath) rebuilds below.
                        final FileOutputStream imageStream = new FileOutputStream(imagesDir+imagePath);


                        if (composite != null){
                            composite.compress(Bitmap.CompressFormat.JPEG, 90, imageStream);
                        }
                        imageStream.close();

                        imageFile = new File(imagesDir, imagePath);
                        // The authority is the package name plus .fileprovider and must match a
                        // FileProvider declared for the app. Otherwise getUriForFile throws
                        // IllegalArgumentException, which leaves onClick because only IOException
                        // is caught here.
                        String imagePermit = getPackageName()+".fileprovider";

                        imageUri = FileProvider.getUriForFile(this, imagePermit, imageFile);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                    imageUri = null;
                }

                // Sharing goes ahead only when a URI exists. A failed write clears it; a folder
                // that cannot be made leaves the one from an earlier successful share.
                if (imageUri == null){

                }else{

                    // A content URI is sent instead of a file path, so the receiving app reads the
                    // image through the provider.
                    final Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.putExtra("output", imageUri);
                    shareIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
                    shareIntent.putExtra("android.intent.extra.STREAM", imageUri);
                    // setType clears the data URI set just above, so the image reaches the
                    // receiver through EXTRA_STREAM and the ClipData.
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
                    // Putting the URI in ClipData together with the grant flags gives the chosen
                    // app temporary read and write access to it.
                    shareIntent.setClipData(ClipData.newRawUri("", imageUri));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The chooser lets the user pick the target app each time and uses the app
                    // title as its heading.
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_title)));
                }
        }
    }
}
