/*
 * Builds a 500x380 greeting image from drawable layers, shows it, and lets the user save it to the
 * gallery or share it. onCreate shows a loading view for two seconds, then registers the click
 * handlers and draws a first composite: background, title, star and a day-of-week bitmap picked by
 * loadDayBitmap. Each paint button loads a frame and overlay pair and calls drawComposite, which
 * rebuilds composite from scratch and writes the EditText text along the bottom. Save and send
 * both compress whatever composite was last drawn, so they act on the initial image until a paint
 * button has been pressed.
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
import android.widget.EditText;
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
 * The activity is its own listener for all nine clickable views, but they are registered only
 * inside the timer's onFinish, so taps during the loading delay do nothing.
 */
public final class Image18 extends Activity implements View.OnClickListener {

   public LinearLayout  layoutLoading, layoutContent;
   public ImageView     imageView;
   public EditText      editText;
   /**
    * frame and overlay are set only by the paint buttons, and always from the same drawable.
    * composite is the one bitmap that is shown, saved and shared, and each redraw replaces it.
    */
   public Bitmap        background, title, star, dayBitmap, overlay, frame,
                        displayBitmap, composite;
   public Canvas        canvas;
   public Paint         paint;
   /**
    * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). It is read once when the activity
    * is constructed, so an instance left open past midnight keeps the old day.
    */
   public final Integer dayOfWeek = Calendar.getInstance() != null ?
                                   Calendar.getInstance().get(Calendar.DAY_OF_WEEK) : null;
   public String        text;
   public Uri           imageUri;
   public File          imagesDir, imageFile;
   /**
    * Fixed at construction, so every save and send from one activity instance reuses the same
    * yyyyMMdd_HHmmss stem, and repeated sends write to the same file.
    */
   public final String  timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                                    Locale.getDefault()).format(new Date()),
                        fileName = timestamp + ".jpg";

   @Override public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.image01);
      LinearLayout linearLayout = findViewById(R.id.linearLayout);
      layoutLoading = findViewById(R.id.layoutLoading);
      layoutContent = findViewById(R.id.layoutContent);
      // INVISIBLE rather than GONE keeps the content laid out at its full size while the loading
      // view covers the screen.
      layoutContent.setVisibility(View.INVISIBLE);

      // Shows the loading screen for two seconds before wiring up the content.
      new CountDownTimer(2000, 2000) {
         @Override public final void onTick(long millisUntilFinished) {}

         // imageView and editText stay null until this runs. Everything that reads them is reached
         // only through the listeners registered here, which keeps that order safe.
         @Override public final void onFinish() {
            layoutLoading.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
            imageView = findViewById(R.id.getDay);
            editText = findViewById(R.id.editText);
            findViewById(R.id.paint1).setOnClickListener(Image18.this);
            findViewById(R.id.paint2).setOnClickListener(Image18.this);
            findViewById(R.id.paint3).setOnClickListener(Image18.this);
            findViewById(R.id.paint4).setOnClickListener(Image18.this);
            findViewById(R.id.paint5).setOnClickListener(Image18.this);
            findViewById(R.id.icMenu).setOnClickListener(Image18.this);
            findViewById(R.id.getCam).setOnClickListener(Image18.this);
            findViewById(R.id.saveImage).setOnClickListener(Image18.this);
            findViewById(R.id.sendImage).setOnClickListener(Image18.this);
            background = BitmapFactory.decodeResource(getResources(), R.drawable.img18);
            title = BitmapFactory.decodeResource(getResources(), R.drawable.img_title06);
            star = BitmapFactory.decodeResource(getResources(), R.drawable.star03);
            // Layers are drawn at fixed pixel offsets without scaling, so any part of a bitmap
            // beyond 500x380 is clipped.
            composite = Bitmap.createBitmap(
             500,
             380,
             Bitmap.Config.ARGB_8888);
            loadDayBitmap();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas = new Canvas(composite);
            // Draw order sets stacking: background first, then title at the origin, star at x=320
            // and the day bitmap at (355,55) on top.
            canvas.drawBitmap(
             background,
             0,
             0,
             paint);
            if(canvas != null)
               canvas.drawBitmap(
                title,
                0,
                0,
                paint);
            if(canvas != null)
               canvas.drawBitmap(
                star,
                320,
                0,
                paint);
            // loadDayBitmap must have run first, since the day bitmap is only assigned there.
            if(canvas != null)
               canvas.drawBitmap(
                dayBitmap,
                355,
                55,
                paint);
            if(imageView != null)
               imageView.setImageBitmap(composite);
         }
      }.start();
   }

   /**
    * Maps dayOfWeek 1 to 7 onto seven drawables; for example a value of 4 selects R.drawable.qua.
    * For null or any other value, dayBitmap keeps whatever it held before.
    */
   public final void loadDayBitmap() {
      if(dayOfWeek != null) {
         if(dayOfWeek == 1)
            dayBitmap = BitmapFactory.decodeResource(
             getResources(),
             R.drawable.dom);
         else if(dayOfWeek == 2)
            dayBitmap = BitmapFactory.decodeResource(
             getResources(),
             R.drawable.seg);
         else if(dayOfWeek == 3)
            dayBitmap = BitmapFactory.decodeResource(
             getResources(),
             R.drawable.ter);
         else if(dayOfWeek == 4)
            dayBitmap = BitmapFactory.decodeResource(
             getResources(),
             R.drawable.qua);
         else if(dayOfWeek == 5)
            dayBitmap = BitmapFactory.decodeResource(
             getResources(),
             R.drawable.qui);
         else if(dayOfWeek == 6)
            dayBitmap = BitmapFactory.decodeResource(
             getResources(),
             R.drawable.sex);
         else if(dayOfWeek == 7)
            dayBitmap = BitmapFactory.decodeResource(
             getResources(),
             R.drawable.sab);
      }
   }

   /**
    * Rebuilds the whole image on each call, so an earlier frame or earlier text never accumulates.
    * The layer order is background, frame, overlay, title, star, day bitmap, then text. It expects
    * frame and overlay to be set, which the paint buttons do just before calling it.
    */
   public final void drawComposite() {
      background = BitmapFactory.decodeResource(getResources(), R.drawable.img18);
      title = BitmapFactory.decodeResource(getResources(), R.drawable.img_title06);
      star = BitmapFactory.decodeResource(getResources(), R.drawable.star03);
      text = editText.getText().toString();
      composite = Bitmap.createBitmap(
       500,
       380,
       Bitmap.Config.ARGB_8888);
      loadDayBitmap();
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      canvas = new Canvas(composite);
      canvas.drawBitmap(
       background,
       0,
       0,
       paint);
      // A y of -40 shifts the frame up, cutting off its top 40 rows.
      if(canvas != null)
         canvas.drawBitmap(
          frame,
          0,
          -40,
          paint);
      // At x=400 on a 500-wide canvas, only the leftmost 100 pixels of the overlay are visible.
      if(canvas != null)
         canvas.drawBitmap(
          overlay,
          400,
          -10,
          paint);
      if(canvas != null)
         canvas.drawBitmap(
          title,
          0,
          0,
          paint);
      if(canvas != null)
         canvas.drawBitmap(
          star,
          320,
          0,
          paint);
      if(canvas != null)
         canvas.drawBitmap(
          dayBitmap,
          355,
          55,
          paint);
      text = editText.getText().toString();
      final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      // Yellow text, 35 px, drawn as fill plus a 1 px stroke, which thickens the glyphs slightly.
      textPaint.setTextSize(35f);
      textPaint.setColor(Color.YELLOW);
      // Radius 1 with offset (1, -1) puts a black shadow one pixel right and one pixel up of each
      // glyph.
      textPaint.setShadowLayer(
       1f,
       1f,
       -1f,
       Color.BLACK);
      textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      textPaint.setStrokeWidth(1f);
      // StaticLayout wraps the text at 480 px and centres each line within that width. Because the
      // layout is drawn from x=0, line centres fall at x=240 rather than at the canvas middle of
      // 250.
      final Layout layout =
       StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, 480)
               .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0f, 1f).setIncludePad(false).build();
      canvas.save();
      // Moves the origin so the last line of text ends at the canvas bottom; for example, a layout
      // 80 px tall starts drawing at y=300. Longer text grows upward over the layers.
      canvas.translate(
       0,
       canvas.getHeight() - layout.getHeight() - 0);
      layout.draw(canvas);
   }

   @Override public void onClick(View v) {
      // Each of the five paint branches differs only in the drawable it loads. displayBitmap ends
      // up as the same object as composite, not a copy.
      if(v.getId() == R.id.paint1) {
         frame = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
         overlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam01);
         drawComposite();
         displayBitmap = composite;
         imageView.setImageBitmap(displayBitmap);
      } else if(v.getId() == R.id.paint2) {
         frame = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
         overlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam02);
         drawComposite();
         displayBitmap = composite;
         imageView.setImageBitmap(displayBitmap);
      } else if(v.getId() == R.id.paint3) {
         frame = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
         overlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam03);
         drawComposite();
         displayBitmap = composite;
         imageView.setImageBitmap(displayBitmap);
      } else if(v.getId() == R.id.paint4) {
         frame = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
         overlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam04);
         drawComposite();
         displayBitmap = composite;
         imageView.setImageBitmap(displayBitmap);
      } else if(v.getId() == R.id.paint5) {
         frame = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
         overlay = BitmapFactory.decodeResource(getResources(), R.drawable.cam05);
         drawComposite();
         displayBitmap = composite;
         imageView.setImageBitmap(displayBitmap);
      } else if(v.getId() == R.id.saveImage) {
         // Any exception from insert, openOutputStream, compress or close lands in the catch,
         // which shows the failure toast instead of the success one.
         final ContentValues contentValues = new ContentValues();
         final ContentResolver contentResolver = getContentResolver();
         final Toast toastSave = Toast.makeText(
          getApplicationContext(),
          getResources().getString(R.string.saveImage),
          Toast.LENGTH_SHORT);
         OutputStream outputStream;
         try {
            // Both branches are the same except that Android 10 and later set RELATIVE_PATH to
            // place the file under Pictures.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               contentValues.put(
                MediaStore.MediaColumns.DISPLAY_NAME,
                getResources().getString(R.string.savedImage) + "_" + fileName);
               contentValues.put(
                MediaStore.MediaColumns.MIME_TYPE,
                "image/jpeg");
               contentValues.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES);
               final Uri insertUri =
                contentResolver.insert(
                 MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                 contentValues);
               outputStream =
                contentResolver.openOutputStream(
                 insertUri);
               // Quality 90 on a 0–100 scale trades some size for JPEG fidelity.
               if(composite != null)
                  composite.compress(
                   Bitmap.CompressFormat.JPEG,
                   90,
                   outputStream);
            } else {
               contentValues.put(
                MediaStore.MediaColumns.DISPLAY_NAME,
                getResources().getString(R.string.savedImage) + "_" + fileName);
               contentValues.put(
                MediaStore.MediaColumns.MIME_TYPE,
                "image/jpeg");
               final Uri insertUri =
                contentResolver.insert(
                 MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                 contentValues);
               outputStream = contentResolver.openOutputStream(insertUri);
               if(composite != null)
                  composite.compress(
                   Bitmap.CompressFormat.JPEG,
                   90,
                   outputStream);
            }
            // Closing the stream completes the MediaStore write before the success toast is shown.
            outputStream.close();
            toastSave.show();
         } catch (final Exception e) {
            Toast.makeText(
             getApplicationContext(),
             getResources().getString(R.string.nosaveImage),
             Toast.LENGTH_SHORT).show();
         }
      } else if(v.getId() == R.id.sendImage) {
         try {
            // Writes into an images folder under the app's internal files directory. Other apps
            // cannot open that folder directly, so sharing goes through a FileProvider Uri.
            imagesDir = new File(getFilesDir(), "images");
            if(imagesDir.exists() ||
             imagesDir.mkdirs()) {
               // The leading slash is concatenated onto the directory path string, giving
               // imagesDir/timestamp.jpg. new File(imagesDir, NameImage) resolves to that same
               // file.
               final String NameImage = "/" + timestamp + ".jpg";
               final FileOutputStream fileOutputStream =
                new FileOutputStream(
                 imagesDir + NameImage);
               if(composite != null)
                  composite.compress(
                   Bitmap.CompressFormat.JPEG,
                   90,
                   fileOutputStream);
               fileOutputStream.close();
               imageFile = new File(
                imagesDir,
                NameImage);
               // getUriForFile only returns a Uri when this authority matches a provider declared
               // for the app whose path configuration covers the images directory.
               final String authority = (getPackageName() + ".fileprovider");
               imageUri = FileProvider.getUriForFile(
                this,
                authority,
                imageFile);
            }
         } catch (final IOException e) {
            e.printStackTrace();
            imageUri = null;
         }
         // imageUri is a field: a failed write clears it, so a Uri from an earlier send is not
         // sent again.
         if(imageUri == null)
            return;
         // The Uri is attached both through EXTRA_STREAM and through ClipData. The later setType
         // call clears the data Uri set just before it, so the receiving app gets the image
         // through those two.
         final Intent intent = new Intent(Intent.ACTION_SEND);
         intent.putExtra(
          MediaStore.EXTRA_OUTPUT,
          imageUri);
         intent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
         intent.putExtra(
          Intent.EXTRA_STREAM,
          imageUri);
         intent.setType("image/*");
         intent.putExtra(
          Intent.EXTRA_TITLE,
          getResources().getString(R.string.app_title));
         intent.setClipData(ClipData.newRawUri(
          "",
          imageUri));
         // These grants apply to the Uris carried by the intent, including the ClipData entry,
         // letting the chosen app open the private file through the provider.
         intent.addFlags(
          Intent.FLAG_GRANT_READ_URI_PERMISSION |
           Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         // The chooser lets the user pick the target app each time, using the app title as its
         // heading.
         startActivity(Intent.createChooser(
          intent,
          getResources().getString(R.string.app_title)));
      } else if(v.getId() == R.id.icMenu)
         startActivity(new Intent(
          this,
          MenuImages.class));
      else if(v.getId() == R.id.getCam)
         startActivity(new Intent(
          this,
          CamCapture.class));
   }
}
