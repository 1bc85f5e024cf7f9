/*
 * An activity that composes a 500×380 image from a background, a user-chosen drawing, a title, a
 * star, a drawing for the weekday and the text typed by the user. onCreate shows a loading layout
 * for two seconds, then looks up the views, attaches this class as click listener and draws a
 * first frame without the chosen drawing or the text. A paint button loads its drawing into
 * overlayBitmap and decorBitmap, rebuilds the frame through createImage and shows it. The save and
 * send buttons both export whatever frameBitmap currently holds, as a MediaStore JPEG or as a
 * private file shared through FileProvider.
 */
package com.cyvovia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
 * The {@code Image22} class generates an art image made of a background image, a caption typed by the user,
 * a drawing chosen by the user and a drawing for the current day of the week.
 */
public final class Image22 extends Activity implements View.OnClickListener{

    /**
     * Calendar.DAY_OF_WEEK taken once when the object is built, from 1 for Sunday to 7 for
     * Saturday; bitmapDay maps it to one drawable.
     */
    public final Integer dayOfWeek;
    /**
     * Timestamp in yyyyMMdd_HHmmss form, fixed for the life of this instance, so every save and
     * share from one screen reuses the same name.
     */
    public final String dateTime;
    public final String namePicture;
    public Bitmap backgroundBitmap;
    /**
     * Chosen drawing, drawn 40 px above the top edge so its top 40 rows fall outside the frame.
     */
    public Bitmap overlayBitmap;
    /**
     * Holds the same resource as overlayBitmap, drawn a second time near the right edge.
     */
    public Bitmap decorBitmap;
    /**
     * Set to frameBitmap only by the paint buttons and then shown in dayView.
     */
    public Bitmap displayBitmap;
    public Bitmap dayBitmap;
    public Bitmap titleBitmap;
    public Bitmap starBitmap;
    /**
     * Target of all drawing and the bitmap that save and send export; createImage replaces it with
     * a new blank one on each call.
     */
    public Bitmap frameBitmap;
    public String usrNameContent;
    public Canvas canvas;
    public Paint paint;
    /**
     * Assigned only in the timer's onFinish, so it stays null for the first two seconds.
     */
    public ImageView dayView;
    public EditText usrNameEdit;
    public File dir_images;
    public File newFile;
    /**
     * Content URI of the last shared file; cleared when writing that file fails.
     */
    public Uri uriActual;
    /**
     * Loading layout, hidden and replaced by content when the timer finishes.
     */
    public LinearLayout cargando;
    public LinearLayout content;

    /**
     * Runs before onCreate, so dayOfWeek and dateTime reflect when the activity object was
     * created, not when an image is drawn.
     */
    public Image22(){
        Calendar calendar = Calendar.getInstance();
        // A null value matches no branch in bitmapDay, leaving dayBitmap as it was.
        this.dayOfWeek = calendar != null ? Integer.valueOf(calendar.get(Calendar.DAY_OF_WEEK)) : null;
        this.dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        this.namePicture = this.dateTime + ".jpg";
    }

    /**
     * It configures the image and writes the caption introduced by the interface, linked to the layout of the application.
     */
    public final void createImage(){
        // Layers are painted in this order: background, overlay, decor, title, star, day drawing,
        // text; each later layer covers earlier ones where it is opaque.
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img22);
        this.titleBitmap      = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        this.starBitmap       = BitmapFactory.decodeResource(getResources(), R.drawable.star02);
        // The text is read again before it is drawn; the later read is the one the layout uses.
        this.usrNameContent = this.usrNameEdit.getText().toString();
        // A new blank frame per call keeps an earlier drawing or text from remaining under the new
        // one.
        this.frameBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        // Refreshes dayBitmap before it is drawn at (355, 55).
        this.bitmapDay();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.canvas = new Canvas(this.frameBitmap);
        this.canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, this.paint);

        if(this.canvas != null) {
            assert this.overlayBitmap != null;
            this.canvas.drawBitmap(this.overlayBitmap, 0.0F, -40.0F, this.paint);
        }

        if(this.canvas != null) {
            assert this.decorBitmap != null;
            // At x = 400 only the leftmost 100 px of the drawing fit in the 500 px wide frame, and
            // its top 10 px are cut off.
            this.canvas.drawBitmap(this.decorBitmap, 400.0F, -10.0F, this.paint);
        }

        if(this.canvas != null) {
            assert this.titleBitmap != null;
            this.canvas.drawBitmap(this.titleBitmap, 0.0F, 0.0F, this.paint);
        }

        if(this.canvas != null) {
            assert this.starBitmap != null;
            this.canvas.drawBitmap(this.starBitmap, 320.0F, 0.0F, this.paint);
        }

        if(this.canvas != null) {
            assert this.dayBitmap != null;
            // Placed below and right of the star at (320, 0), so the two overlap only where the
            // star is larger than 35×55 px.
            this.canvas.drawBitmap(this.dayBitmap, 355.0F, 55.0F, this.paint);
        }
        this.usrNameContent = this.usrNameEdit.getText().toString();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 35 px yellow glyphs, filled and stroked with a 1 px line, with a black shadow shifted 1
        // px right and 1 px up.
        textPaint.setTextSize(35.0F);
        textPaint.setColor(Color.YELLOW);
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0F);
        // Centered caption, 480 pixels wide, drawn at the bottom of the image
        Layout staticLayout = StaticLayout.Builder.obtain(this.usrNameContent, 0, this.usrNameContent.length(), textPaint, 480)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0F, 1.0F).setIncludePad(false).build();
        assert this.canvas != null;
        this.canvas.save();
        // Moves the origin so the layout's bottom meets the frame's bottom: for a layout 80 px
        // tall, drawing starts at y = 380 − 80 = 300.
        this.canvas.translate(0.0F, (float) this.canvas.getHeight() - (float)staticLayout.getHeight() - 0.0F);
        // The layout starts at x = 0 and is 480 px wide, so centred lines are centred on x = 240
        // rather than the frame's middle at 250.
        staticLayout.draw(this.canvas);
    }

    /**
     * Loads the drawing that represents the current day of the week.
     */
    public final void bitmapDay(){
        // Each value from 1 to 7 matches exactly one branch; any other value, or null, leaves
        // dayBitmap unchanged.
        if(this.dayOfWeek != null && this.dayOfWeek == 1)
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);

        if(this.dayOfWeek != null && this.dayOfWeek == 2)
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);

        if(this.dayOfWeek != null && this.dayOfWeek == 3)
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);

        if(this.dayOfWeek != null && this.dayOfWeek == 4)
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);

        if(this.dayOfWeek != null && this.dayOfWeek == 5)
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);

        if(this.dayOfWeek != null && this.dayOfWeek == 6)
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);

        if(this.dayOfWeek != null && this.dayOfWeek == 7)
            this.dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
    }

    /**
     * Event that configures the buttons used to show images in the app. It also configures the camera, menu, save and share buttons.
     */
    @Override
    public void onClick(final View v){
        // The five paint branches differ only in the drawable they load; every other branch
        // returns before dayView is updated.
        int id = v.getId();
        if(id == R.id.paint1) {
            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            this.decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
            this.createImage();
            // The displayed bitmap is the frame just rebuilt, shown at the end of the method.
            this.displayBitmap = this.frameBitmap;
        } else if(id == R.id.paint2) {
            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            this.decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
            this.createImage();
            this.displayBitmap = this.frameBitmap;
        } else if(id == R.id.paint3) {
            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            this.decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
            this.createImage();
            this.displayBitmap = this.frameBitmap;
        } else if(id == R.id.paint4) {
            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            this.decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
            this.createImage();
            this.displayBitmap = this.frameBitmap;
        } else if(id == R.id.paint5) {
            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            this.decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
            this.createImage();
            this.displayBitmap = this.frameBitmap;
        } else {
            // Camera, menu, save and send each return, so they never change what dayView shows.
            if(id == R.id.getCam) {
                Intent camera = new Intent(this, CamCapture.class);
                this.startActivity(camera);
                return;
            }

            if(id == R.id.icMenu) {
                Intent menu = new Intent(this, MenuImages.class);
                this.startActivity(menu);
                return;
            }

            if (id == R.id.saveImage){
                ContentValues values = new ContentValues();
                ContentResolver resolver = this.getContentResolver();
                Context printTxt = this.getApplicationContext();
                // The success toast is built in advance and shown only after the stream is written
                // and closed.
                Toast createToast = Toast.makeText(printTxt, this.getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                try {
                    OutputStream fos;
                    // From Android Q, RELATIVE_PATH places the entry under Pictures; the older
                    // branch is the same apart from leaving out that column, which exists only
                    // from Q.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Display name is the savedImage string, an underscore and namePicture;
                        // since namePicture is fixed, repeated saves from one screen ask for the
                        // same name.
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, this.getResources().getString(R.string.savedImage) + "_" + this.namePicture);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                        // Any exception from insert, openOutputStream, compress or close lands in
                        // the catch and shows the nosaveImage toast instead.
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        fos = resolver.openOutputStream(imageUri);
                        if (this.frameBitmap != null) {
                            // JPEG at quality 90 of 100, so the frame's transparency is not kept.
                            this.frameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                    } else {
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, this.getResources().getString(R.string.savedImage) + "_" + this.namePicture);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        fos = resolver.openOutputStream(uri);
                        if (this.frameBitmap != null) {
                            this.frameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                    }
                    fos.close();
                    createToast.show();
                } catch (Exception e) {
                    Toast createError = Toast.makeText(printTxt, this.getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                    createError.show();
                }
                return;
            }

            if (id == R.id.sendImage){
                try {
                    // The folder lives in app-private storage, which other apps can reach only
                    // through the URI grant below.
                    this.dir_images = new File(this.getFilesDir(), "images");
                    // The image is only written when the folder exists or could be created
                    if (this.dir_images.exists() || this.dir_images.mkdirs()) {
                        String filepath = this.dateTime;
                        // The leading slash joins the name to the folder when concatenated below,
                        // and new File(dir, child) resolves it to the same file.
                        String filenew = "/" + filepath + ".jpg";
                        // Because dateTime is fixed per instance, a second share from the same
                        // screen overwrites the first file.
                        FileOutputStream sendImg = new FileOutputStream(this.dir_images + filenew);
                        if (this.frameBitmap != null) {
                            this.frameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, sendImg);
                        }
                        sendImg.close();

                        this.newFile = new File(this.dir_images, filenew);
                        // The authority is the package name plus ".fileprovider" and has to match
                        // the provider the app declares for this folder.
                        String authorities = this.getPackageName() + ".fileprovider";
                        assert this.newFile != null;
                        this.uriActual = FileProvider.getUriForFile(this, authorities, this.newFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // With uriActual cleared, no chooser is opened for this click.
                    this.uriActual = null;
                }

                // The share intent is only built when a content URI was obtained.
                if(this.uriActual != null){
                    Intent shareImg = new Intent("android.intent.action.SEND");
                    shareImg.putExtra("output", this.uriActual);
                    shareImg.setDataAndType(this.uriActual, this.getContentResolver().getType(this.uriActual));

                    // EXTRA_STREAM is the extra receiving apps read to get the image.
                    shareImg.putExtra("android.intent.extra.STREAM", this.uriActual);
                    shareImg.setType("image/*");
                    shareImg.putExtra("android.intent.extra.TITLE", this.getResources().getString(R.string.app_title));
                    shareImg.setClipData(ClipData.newRawUri("", this.uriActual));
                    // With the ClipData set above, the grant flags give the app
                    // picked in the chooser access to the content URI of a file that is
                    // otherwise private to this app.
                    shareImg.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The chooser, titled with app_title, lets the user pick the target app on
                    // each share.
                    Intent chooserCreateSend = Intent.createChooser(shareImg, this.getResources().getString(R.string.app_title));
                    this.startActivity(chooserCreateSend);
                }
            }
            return;
        }
        // Reached only by the paint branches, which set displayBitmap just before.
        this.dayView.setImageBitmap(this.displayBitmap);
    }

    /**
     * Show the main page drawings to the user and allow the user to interact. Initialize the content of the canvas and create a loading animation.
     *
     * @param savedInstanceState {@link Bundle} object that helps the application to generate the windows.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.image01);
        LinearLayout linearLayout = this.findViewById(R.id.linearLayout);
        this.cargando = this.findViewById(R.id.layoutLoading);
        this.content = this.findViewById(R.id.layoutContent);
        // The content stays hidden and the loading layout visible until the timer finishes.
        this.content.setVisibility(View.INVISIBLE);
        // With a 2000 ms length and a 2000 ms interval, the work happens once in onFinish, two
        // seconds after start.
        CountDownTimer timerEnd = new CountDownTimer(2000L, 2000L){
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                cargando.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // Views are looked up and listeners attached only here, so no button reacts before
                // the timer ends.
                dayView = findViewById(R.id.getDay);
                usrNameEdit = findViewById(R.id.editText);
                Button paint01 = findViewById(R.id.paint1);
                paint01.setOnClickListener(Image22.this);
                Button paint02 = findViewById(R.id.paint2);
                paint02.setOnClickListener(Image22.this);
                Button paint03 = findViewById(R.id.paint3);
                paint03.setOnClickListener(Image22.this);
                Button paint04 = findViewById(R.id.paint4);
                paint04.setOnClickListener(Image22.this);
                Button paint05 = findViewById(R.id.paint5);
                paint05.setOnClickListener(Image22.this);
                ImageButton menuId = findViewById(R.id.icMenu);
                menuId.setOnClickListener(Image22.this);
                ImageButton imgBtn00 = findViewById(R.id.getCam);
                imgBtn00.setOnClickListener(Image22.this);
                ImageButton imgBtn01 = findViewById(R.id.saveImage);
                imgBtn01.setOnClickListener(Image22.this);
                ImageButton imgBtn02 = findViewById(R.id.sendImage);
                imgBtn02.setOnClickListener(Image22.this);
                // Repeats createImage's steps without the chosen drawing, its copy or the text, so
                // a save or share before any paint button exports only background, title, star and
                // day drawing.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img22);
                titleBitmap      = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                starBitmap       = BitmapFactory.decodeResource(getResources(), R.drawable.star02);
                frameBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                bitmapDay();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(frameBitmap);
                assert backgroundBitmap != null;
                canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, paint);

                if(canvas != null) {
                    assert titleBitmap != null;
                    canvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
                }

                if(canvas != null) {
                    assert starBitmap != null;
                    canvas.drawBitmap(starBitmap, 320.0F, 0.0F, paint);
                }

                if(canvas != null) {
                    assert dayBitmap != null;
                    canvas.drawBitmap(dayBitmap, 355.0F, 55.0F, paint);
                }
                // The frame is shown only when the layout provides the getDay view.
                if(dayView != null) {
                    dayView.setImageBitmap(frameBitmap);
                }
            }
        };
        // Starts the two-second wait that ends the loading screen.
        timerEnd.start();
    }

}
