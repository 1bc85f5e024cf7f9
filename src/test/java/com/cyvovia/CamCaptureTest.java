package com.cyvovia;

import static com.cyvovia.CardScreensTest.assertSameCard;
import static com.cyvovia.CardScreensTest.click;
import static com.cyvovia.CardScreensTest.color;
import static com.cyvovia.CardScreensTest.idle;
import static com.cyvovia.CardScreensTest.shown;
import static com.cyvovia.CardScreensTest.textPixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamCaptureTest {
    private static final int PHOTO = Color.rgb(20, 60, 110);

    @Before
    public void setUp() throws Exception {
        CardScreensTest.clearFileProviderRoots();
    }

    @Test
    public void capturedPhotoBecomesAStyledCardToSaveAndShare() throws Exception {
        installCamera();
        Activity card = CardScreensTest.openFromMenu(0);
        idle(2);
        click(card, R.id.getCam);
        Intent toCamCapture = shadowOf(card).getNextStartedActivity();
        CamCapture cam = Robolectric.buildActivity(CamCapture.class, toCamCapture).setup().get();

        // The placeholder is written first, then the camera is asked for a photo in a temp file.
        File images = new File(cam.getFilesDir(), "images");
        IntentForResult request = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        assertEquals(3, request.intent.getFlags() & 3);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("com.cyvovia.fileprovider", output.getAuthority());
        assertEquals(output, request.intent.getClipData().getItemAt(0).getUri());
        String placeholder = output.getLastPathSegment().substring(0, 15) + ".jpg";
        assertEquals(400, BitmapFactory.decodeFile(new File(images, placeholder).getPath()).getWidth());

        // The camera writes a 2000x1520 photo through the content uri and returns RESULT_OK.
        Bitmap photo = Bitmap.createBitmap(2000, 1520, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        try (OutputStream out = cam.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(cam).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(1);
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.layoutContent).getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.layoutContent).getVisibility());
        assertEquals(1000, shown(cam).getWidth());
        assertClose(PHOTO, shown(cam).getPixel(500, 400));

        // Each style: the photo stretched over 1000x760, its frames at both sides, the caption.
        ((EditText) cam.findViewById(R.id.editText)).setText("Hello");
        for (int style = 1; style <= 5; style++) {
            click(cam, cam.getResources().getIdentifier("paint" + style, "id", cam.getPackageName()));
            Bitmap styled = shown(cam);
            assertEquals(1000, styled.getWidth());
            assertEquals(760, styled.getHeight());
            assertClose(PHOTO, styled.getPixel(500, 400));
            assertEquals(color("cam0" + style), styled.getPixel(95, 300));
            assertEquals(color("cam0" + style), styled.getPixel(950, 550));
            assertTrue(textPixels(styled) > 0);
        }

        ShadowContentResolver resolver = shadowOf(cam.getContentResolver());
        CardScreensTest.GalleryStream saved = new CardScreensTest.GalleryStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        click(cam, R.id.saveImage);
        assertEquals(cam.getString(R.string.saveImage), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.closed);
        String name = resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.matches(cam.getString(R.string.savedImage) + "_cam_\\d{8}_\\d{6}\\.jpg"));
        assertSameCard(shown(cam), BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));

        click(cam, R.id.sendImage);
        assertSameCard(shown(cam), BitmapFactory.decodeFile(new File(images, placeholder).getPath()));
        Intent send = shadowOf(cam).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse("content://com.cyvovia.fileprovider/images/" + placeholder),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        click(cam, R.id.getHome);
        assertEquals(MainActivity.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
        click(cam, R.id.icMenu);
        assertEquals(MenuImages.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void captureThatDoesNotComeBackKeepsTheLoadingView() throws Exception {
        ActivityController<CamCapture> noCamera = Robolectric.buildActivity(CamCapture.class).setup();
        assertNull(shadowOf(noCamera.get()).getNextStartedActivityForResult());
        idle(3);
        assertEquals(View.INVISIBLE, noCamera.get().findViewById(R.id.layoutContent).getVisibility());

        installCamera();
        CamCapture cancelled = Robolectric.buildActivity(CamCapture.class).setup().get();
        IntentForResult request = shadowOf(cancelled).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(cancelled).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle(3);
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals(View.INVISIBLE, cancelled.findViewById(R.id.layoutContent).getVisibility());
    }

    /** A camera app that answers MediaStore.ACTION_IMAGE_CAPTURE. */
    private static void installCamera() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    private static void assertClose(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) < 8);
        }
    }
}
