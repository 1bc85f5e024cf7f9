/*
 * Builds a 500×380 greeting image from drawable resources and a typed caption, shows it, and
 * either saves it to the media store or shares it through a chooser. The constructor fixes the day
 * of week and a timestamp file name once per instance. onCreate shows a loading view for 2 s, then
 * wires the buttons and draws a first preview without camera art or caption. Each paint button
 * decodes one camera drawable into camBitmap and camOverlayBitmap, and composeImage then redraws
 * every layer into a fresh composedBitmap, which onClick shows. Save and send read composedBitmap
 * as it stands, so they write whichever picture was last drawn.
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

import checks.NullChecks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Image24 extends Activity implements View.OnClickListener {
   public ImageView imageView;
   public Bitmap backgroundBitmap;
   public Bitmap selectedBitmap;
   /**
    * Drawn at (0,-40) by composeImage, which passes it to a null check, so a paint button must set
    * it before composeImage runs.
    */
   public Bitmap camBitmap;
   /**
    * Decoded from the same drawable as camBitmap and drawn a second time at (400,-10), so the
    * chosen camera art appears twice in the picture.
    */
   public Bitmap camOverlayBitmap;
   public Bitmap titleBitmap;
   public Bitmap starBitmap;
   /**
    * Chosen by loadDayImage from dayOfWeek; if dayOfWeek is null or outside 1–7 it keeps whatever
    * value it had before.
    */
   public Bitmap dayBitmap;
   public Paint paint;
   public Canvas canvas;
   public String captionText;
   public EditText editText;
   public LinearLayout layoutLoading;
   public LinearLayout layoutContent;
   /**
    * Result of the last drawing at 500×380 ARGB_8888. Save and send compress it as JPEG at quality
    * 90 and skip the compress step when it is null.
    */
   public Bitmap composedBitmap;
   public File imagesDir;
   public File sharedFile;
   public Uri sharedUri;
   /**
    * Calendar DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday, read once at construction,
    * so an instance left open past midnight keeps the earlier day.
    */
   public final Integer dayOfWeek;
   /**
    * Local time in yyyyMMdd_HHmmss form, fixed at construction; it names the shared file under
    * getFilesDir()/images, so every send from one instance writes to the same path.
    */
   public final String dateStamp;
   /**
    * dateStamp plus .jpg; the save path puts the savedImage string and an underscore in front of
    * it to form the media store display name.
    */
   public final String fileName;

   public Image24() {
      Calendar cal = Calendar.getInstance();
      // Calendar field 7 is DAY_OF_WEEK. The null branch keeps the boxed Integer nullable, and
      // loadDayImage treats null as no day image.
      this.dayOfWeek = cal != null ? cal.get(7) : null;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
      this.dateStamp = sdf.format(new Date());
      StringBuilder sb = new StringBuilder();
      sb.append(this.dateStamp);
      sb.append(".jpg");
      this.fileName = sb.toString();
   }

   /**
    * Rebuilds the picture from scratch: decodes background, title and star, creates a new 500×380
    * bitmap, and draws background, camera art, camera overlay, title, star and day badge in that
    * order, so each later layer covers the earlier ones. It then lays out the current EditText
    * text centered and draws it against the bottom edge. It needs camBitmap and camOverlayBitmap
    * from onClick and editText bound by the onCreate timer.
    */
   public final void composeImage() {
      this.backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img24);
      this.titleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title06);
      this.starBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.star04);
      this.captionText = this.editText.getText().toString();
      this.composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
      // Loads dayBitmap before drawing, so the badge drawn at (355,55) matches dayOfWeek.
      loadDayImage();
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Bitmap bitmap = this.composedBitmap;
      NullChecks.checkNotNull(bitmap);
      Canvas target = new Canvas(bitmap);
      this.canvas = target;
      bitmap = this.backgroundBitmap;
      NullChecks.checkNotNull(bitmap);
      target.drawBitmap(bitmap, 0.0F, 0.0F, this.paint);
      target = this.canvas;
      if (target != null) {
         bitmap = this.camBitmap;
         NullChecks.checkNotNull(bitmap);
         // The negative y shifts the camera art 40 px up, so its top 40 rows fall outside the
         // canvas.
         target.drawBitmap(bitmap, 0.0F, -40.0F, this.paint);
      }

      target = this.canvas;
      if (target != null) {
         bitmap = this.camOverlayBitmap;
         NullChecks.checkNotNull(bitmap);
         // An x of 400 on a 500 px wide canvas leaves 100 px for this copy, so only its left part
         // shows; y -10 lifts it 10 px.
         target.drawBitmap(bitmap, 400.0F, -10.0F, this.paint);
      }

      target = this.canvas;
      if (target != null) {
         bitmap = this.titleBitmap;
         NullChecks.checkNotNull(bitmap);
         target.drawBitmap(bitmap, 0.0F, 0.0F, this.paint);
      }

      target = this.canvas;
      if (target != null) {
         bitmap = this.starBitmap;
         NullChecks.checkNotNull(bitmap);
         target.drawBitmap(bitmap, 320.0F, 0.0F, this.paint);
      }

      target = this.canvas;
      if (target != null) {
         bitmap = this.dayBitmap;
         NullChecks.checkNotNull(bitmap);
         target.drawBitmap(bitmap, 355.0F, 55.0F, this.paint);
      }

      this.captionText = this.editText.getText().toString();
      // The 35 px yellow text is filled and stroked, with a 1 px black shadow offset right and up.
      TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setTextSize(35.0F);
      textPaint.setColor(Color.YELLOW);
      textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
      textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      textPaint.setStrokeWidth(1.0F);
      NullChecks.checkNotNull(this.captionText);
      // A width of 480 on the 500 px bitmap leaves 20 px that centering splits between the two
      // sides. Lines wrap at that width, use a spacing multiplier of 1.0 with no extra spacing,
      // and includePad false drops font padding, so the layout height covers only the lines.
      Layout layout = StaticLayout.Builder.obtain(this.captionText, 0, this.captionText.length(), textPaint, 480)
              .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0.0F, 1.0F).setIncludePad(false).build();
      Canvas layoutCanvas = this.canvas;
      NullChecks.checkNotNull(layoutCanvas);
      layoutCanvas.save();
      layoutCanvas = this.canvas;
      NullChecks.checkNotNull(layoutCanvas);
      target = this.canvas;
      NullChecks.checkNotNull(target);
      // place the caption along the bottom edge
      layoutCanvas.translate(0.0F, (float)target.getHeight() - (float)layout.getHeight() - 0.0F);
      // For a layout 84 px high the translate above is 380 − 84 = 296, so the last line ends at
      // the bitmap's bottom edge; a layout taller than 380 px gives a negative offset and its top
      // lines fall off the canvas.
      layout.draw(this.canvas);
   }

   /**
    * Maps dayOfWeek 1–7 to one drawable each and decodes it into dayBitmap. A null or out-of-range
    * value returns early and leaves dayBitmap as it was.
    */
   public final void loadDayImage() {
      Integer day = this.dayOfWeek;
      Resources resources;
      int drawableId;
      if (day != null && day == 1) {
         resources = this.getResources();
         drawableId = R.drawable.dom;
      } else {
         if (day != null && day == 2) {
            resources = this.getResources();
            drawableId = R.drawable.seg;
         } else {
            if (day != null && day == 3) {
               resources = this.getResources();
               drawableId = R.drawable.ter;
            } else {
               if (day != null && day == 4) {
                  resources = this.getResources();
                  drawableId = R.drawable.qua;
               } else {
                  if (day != null && day == 5) {
                     resources = this.getResources();
                     drawableId = R.drawable.qui;
                  } else {
                     if (day != null && day == 6) {
                        resources = this.getResources();
                        drawableId = R.drawable.sex;
                     } else {
                        // Reached only when day is not 1–6; anything other than 7, null included,
                        // exits without touching dayBitmap.
                        if (day == null || day != 7) {
                           return;
                        }

                        resources = this.getResources();
                        drawableId = R.drawable.sab;
                     }
                  }
               }
            }
         }
      }

      this.dayBitmap = BitmapFactory.decodeResource(resources, drawableId);
   }

   /**
    * Dispatches on view id. The five paint buttons recompose with their camera drawable and show
    * the result; getCam and icMenu start other activities; saveImage writes to the media store and
    * returns; sendImage writes a private file and opens a share chooser; any other id does
    * nothing.
    */
   @Override
   public void onClick(View view) {
      NullChecks.checkNotNullParameter(view, "v");
      Bitmap result;
      if (view.getId() == R.id.paint1) {
         // The same cam drawable is decoded twice into two separate bitmaps, one for each layer
         // composeImage draws.
         this.camBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam01);
         this.camOverlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam01);
         composeImage();
         result = this.composedBitmap;
      } else if (view.getId() == R.id.paint2) {
         this.camBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam02);
         this.camOverlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam02);
         composeImage();
         result = this.composedBitmap;
      } else if (view.getId() == R.id.paint3) {
         this.camBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam03);
         this.camOverlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam03);
         composeImage();
         result = this.composedBitmap;
      } else if (view.getId() == R.id.paint4) {
         this.camBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam04);
         this.camOverlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam04);
         composeImage();
         result = this.composedBitmap;
      } else if (view.getId() == R.id.paint5) {
         this.camBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam05);
         this.camOverlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam05);
         composeImage();
         result = this.composedBitmap;
      } else {
         Intent intent;
         if (view.getId() == R.id.getCam) {
            intent = new Intent(this, CamCapture.class);
         } else if (view.getId() == R.id.icMenu) {
            intent = new Intent(this, MenuImages.class);
         } else {
            if (view.getId() == R.id.saveImage) {
               ContentValues values = new ContentValues();
               ContentResolver resolver = this.getContentResolver();
               NullChecks.checkNotNullValue(resolver, "getContentResolver(...)");
               Toast toast = Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
               // On API 29 (Q) and later the RELATIVE_PATH value files the entry under Pictures;
               // the earlier branch sets only the display name and MIME type.
               int sdk = Build.VERSION.SDK_INT;
               String name = this.fileName;

               try {
                  Uri uri;
                  OutputStream stream;
                  Bitmap bitmap;
                  if (sdk >= Build.VERSION_CODES.Q) {
                     // The display name is the savedImage string, an underscore and fileName.
                     // Because fileName is fixed per instance, repeated saves from one screen ask
                     // for the same name each time.
                     values.put("_display_name", this.getResources().getString(R.string.savedImage) + "_" + name);
                     values.put("mime_type", "image/jpeg");
                     values.put("relative_path", Environment.DIRECTORY_PICTURES);
                     // insert creates the media store entry and returns its content Uri, and
                     // openOutputStream on that Uri receives the JPEG bytes.
                     uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                     NullChecks.checkNotNull(uri);
                     stream = resolver.openOutputStream(uri);
                     NullChecks.checkNotNull(stream);
                     bitmap = this.composedBitmap;
                     if (bitmap != null) {
                        // Quality 90 of 100; with no composed bitmap nothing is compressed into
                        // the new entry.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                     }
                  } else {
                     values.put("_display_name", this.getResources().getString(R.string.savedImage) + "_" + name);
                     values.put("mime_type", "image/jpeg");
                     uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                     NullChecks.checkNotNull(uri);
                     stream = resolver.openOutputStream(uri);
                     NullChecks.checkNotNull(stream);
                     bitmap = this.composedBitmap;
                     if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                     }
                  }
                  // Closing flushes the stream; the success toast is built before the try but
                  // shown only after close returns.
                  stream.close();

                  toast.show();
               } catch (Exception e) {
                  Toast failToast = Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                  failToast.show();
               }

               return;
            }

            if (view.getId() != R.id.sendImage) {
               return;
            }

            try {
               // The file goes in images/ under the app's private files directory, which the
               // FileProvider must expose for getUriForFile to accept it.
               this.imagesDir = new File(this.getFilesDir(), "images");
               boolean dirReady = true;
               if (!this.imagesDir.exists()) {
                  File dir = this.imagesDir;
                  NullChecks.checkNotNull(dir);
                  // If mkdirs returns false nothing is written and sharedUri keeps the value an
                  // earlier send gave it, or null on a first send, in which case nothing is
                  // shared.
                  dirReady = dir.mkdirs();
               }

               if (dirReady) {
                  StringBuilder pathBuilder = new StringBuilder();
                  pathBuilder.append("/");
                  pathBuilder.append(this.dateStamp);
                  pathBuilder.append(".jpg");
                  String relativePath = pathBuilder.toString();
                  // imagesDir plus /dateStamp.jpg, so this stream and the File built below name
                  // the same file.
                  FileOutputStream out = new FileOutputStream(this.imagesDir + relativePath);
                  if (this.composedBitmap != null) {
                     this.composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                  }
                  out.close();

                  this.sharedFile = new File(this.imagesDir, relativePath);
                  StringBuilder authority = new StringBuilder();
                  authority.append(this.getPackageName());
                  authority.append(".fileprovider");
                  File file = this.sharedFile;
                  NullChecks.checkNotNull(file);
                  // The authority is the package name plus .fileprovider and must match the
                  // provider declared for the app; the content Uri lets another app read the
                  // private file.
                  this.sharedUri = FileProvider.getUriForFile(this, authority.toString(), file);
               }
            } catch (IOException e) {
               e.printStackTrace();
               this.sharedUri = null;
            }

            if (this.sharedUri == null) {
               return;
            }

            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.putExtra("output", this.sharedUri);
            sendIntent.setDataAndType(this.sharedUri, this.getContentResolver().getType(this.sharedUri));
            sendIntent.putExtra("android.intent.extra.STREAM", this.sharedUri);
            sendIntent.setType("image/*");
            sendIntent.putExtra("android.intent.extra.TITLE", this.getResources().getString(R.string.app_title));
            // ClipData holds the Uri so the grant flags below reach whichever app the chooser
            // starts.
            sendIntent.setClipData(ClipData.newRawUri("", this.sharedUri));
            // grant read and write access to the receiving app
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The chooser becomes the intent started below, the same call that starts the getCam
            // and icMenu targets.
            intent = Intent.createChooser(sendIntent, this.getResources().getString(R.string.app_title));
         }

         this.startActivity(intent);
         return;
      }

      // Only the paint branches get here; every other branch returns first.
      this.selectedBitmap = result;
      ImageView image = this.imageView;
      NullChecks.checkNotNull(image);
      image.setImageBitmap(this.selectedBitmap);
   }

   /**
    * Sets the layout, hides content behind the loading view, then after a 2 s timer binds views
    * and listeners and draws a preview of background, title, star and day badge with no camera art
    * or caption. No button has a listener until the timer finishes, so clicks during the 2 s do
    * nothing.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.image01);
      LinearLayout rootLayout = this.findViewById(R.id.linearLayout);
      this.layoutLoading = this.findViewById(R.id.layoutLoading);
      this.layoutContent = this.findViewById(R.id.layoutContent);
      LinearLayout content = this.layoutContent;
      NullChecks.checkNotNull(content);
      // INVISIBLE: content keeps its space while the loading layout shows for 2 s.
      content.setVisibility(View.INVISIBLE);
      // Both values are 2000 ms, giving one 2 s wait; onTick is empty and only onFinish does work.
      new CountDownTimer(2000L, 2000L) {
         @Override
         public void onFinish() {
            LinearLayout layout = Image24.this.layoutLoading;
            NullChecks.checkNotNull(layout);
            layout.setVisibility(View.GONE);
            layout = Image24.this.layoutContent;
            NullChecks.checkNotNull(layout);
            layout.setVisibility(View.VISIBLE);
            // imageView and editText are bound only here. The paint buttons that lead to
            // composeImage get their listeners just below, so composeImage cannot run before
            // editText exists.
            Image24.this.imageView = (ImageView)Image24.this.findViewById(R.id.getDay);
            Image24.this.editText = (EditText)Image24.this.findViewById(R.id.editText);
            Button button = (Button)Image24.this.findViewById(R.id.paint1);
            NullChecks.checkNotNull(button);
            button.setOnClickListener(Image24.this);
            button = (Button)Image24.this.findViewById(R.id.paint2);
            NullChecks.checkNotNull(button);
            button.setOnClickListener(Image24.this);
            button = (Button)Image24.this.findViewById(R.id.paint3);
            NullChecks.checkNotNull(button);
            button.setOnClickListener(Image24.this);
            button = (Button)Image24.this.findViewById(R.id.paint4);
            NullChecks.checkNotNull(button);
            button.setOnClickListener(Image24.this);
            button = (Button)Image24.this.findViewById(R.id.paint5);
            NullChecks.checkNotNull(button);
            button.setOnClickListener(Image24.this);
            ImageButton imageButton = (ImageButton)Image24.this.findViewById(R.id.icMenu);
            NullChecks.checkNotNull(imageButton);
            imageButton.setOnClickListener(Image24.this);
            imageButton = (ImageButton)Image24.this.findViewById(R.id.getCam);
            NullChecks.checkNotNull(imageButton);
            imageButton.setOnClickListener(Image24.this);
            imageButton = (ImageButton)Image24.this.findViewById(R.id.saveImage);
            NullChecks.checkNotNull(imageButton);
            imageButton.setOnClickListener(Image24.this);
            imageButton = (ImageButton)Image24.this.findViewById(R.id.sendImage);
            NullChecks.checkNotNull(imageButton);
            imageButton.setOnClickListener(Image24.this);
            Image24.this.backgroundBitmap = BitmapFactory.decodeResource(Image24.this.getResources(), R.drawable.img24);
            Image24.this.titleBitmap = BitmapFactory.decodeResource(Image24.this.getResources(), R.drawable.img_title06);
            Image24.this.starBitmap = BitmapFactory.decodeResource(Image24.this.getResources(), R.drawable.star04);
            // The same layering as composeImage without camera layers and caption, on a new bitmap
            // and canvas that composeImage later replaces.
            Image24.this.composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            Image24.this.loadDayImage();
            Image24.this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap bitmap = Image24.this.composedBitmap;
            NullChecks.checkNotNull(bitmap);
            Canvas target = new Canvas(bitmap);
            Image24.this.canvas = target;
            bitmap = Image24.this.backgroundBitmap;
            NullChecks.checkNotNull(bitmap);
            target.drawBitmap(bitmap, 0.0F, 0.0F, Image24.this.paint);
            target = Image24.this.canvas;
            if (target != null) {
               bitmap = Image24.this.titleBitmap;
               NullChecks.checkNotNull(bitmap);
               target.drawBitmap(bitmap, 0.0F, 0.0F, Image24.this.paint);
            }

            target = Image24.this.canvas;
            if (target != null) {
               bitmap = Image24.this.starBitmap;
               NullChecks.checkNotNull(bitmap);
               target.drawBitmap(bitmap, 320.0F, 0.0F, Image24.this.paint);
            }

            target = Image24.this.canvas;
            if (target != null) {
               bitmap = Image24.this.dayBitmap;
               NullChecks.checkNotNull(bitmap);
               target.drawBitmap(bitmap, 355.0F, 55.0F, Image24.this.paint);
            }

            // Until a paint button runs, save and send write this preview, since it is what
            // composedBitmap holds.
            ImageView image = Image24.this.imageView;
            if (image != null) {
               image.setImageBitmap(Image24.this.composedBitmap);
            }

         }

         @Override
         public void onTick(long millisUntilFinished) {
         }
      }.start();
   }
}
