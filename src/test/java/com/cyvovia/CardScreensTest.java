package com.cyvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import androidx.core.content.FileProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Every card screen, opened from the menu: preview, styles with text, save, share, menu, camera. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScreensTest {
    static final String[] DAYS = {"dom", "seg", "ter", "qua", "qui", "sex", "sab"};

    @Parameters(name = "{1}")
    public static List<Object[]> screens() {
        List<Object[]> screens = new ArrayList<>();
        for (int i = 0; i < MenuImages.buttons.length; i++) {
            screens.add(new Object[] {i, MenuImages.screens[i].getSimpleName()});
        }
        return screens;
    }

    private final int index;
    private final String name;

    public CardScreensTest(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Before
    public void setUp() throws Exception {
        clearFileProviderRoots();
    }

    /** FileProvider keeps each authority's roots in a static cache; every test has its own files dir. */
    static void clearFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void cardScreenDoesItsJob() throws Exception {
        Activity card = openFromMenu(index);
        idle(1);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.layoutContent).getVisibility());
        idle(1);
        assertEquals(View.GONE, card.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.layoutContent).getVisibility());

        // The preview: background, title, star and today's badge; no frame and no text.
        Bitmap preview = shown(card);
        assertEquals(500, preview.getWidth());
        assertEquals(380, preview.getHeight());
        int background = color("img" + name.substring(5));
        assertEquals(background, preview.getPixel(250, 200));
        assertEquals(background, preview.getPixel(45, 150));
        assertNotEquals(background, preview.getPixel(150, 30));
        assertNotEquals(background, preview.getPixel(380, 20));
        assertEquals(color(DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]), preview.getPixel(405, 85));
        assertEquals(0, textPixels(preview));

        // Each style draws its own frame on both sides and the text at the bottom.
        EditText editText = card.findViewById(R.id.editText);
        editText.setText("W");
        int shortText = 0;
        for (int style = 1; style <= 5; style++) {
            click(card, card.getResources().getIdentifier("paint" + style, "id", card.getPackageName()));
            Bitmap styled = shown(card);
            int frame = color("cam0" + style);
            assertEquals(frame, styled.getPixel(45, 150));
            assertEquals(frame, styled.getPixel(470, 200));
            assertEquals(background, styled.getPixel(250, 200));
            shortText = textPixels(styled);
            assertTrue(name + " style " + style + " draws no text", shortText > 0);
        }
        editText.setText("WWWWWWWW");
        click(card, R.id.paint5);
        assertTrue(name + " ignores edited text", textPixels(shown(card)) > 4 * shortText);

        // Save: the shown card as a JPEG into the media store, then the success toast.
        ShadowContentResolver resolver = shadowOf(card.getContentResolver());
        GalleryStream saved = new GalleryStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        click(card, R.id.saveImage);
        assertEquals(card.getString(R.string.saveImage), ShadowToast.getTextOfLatestToast());
        assertTrue(name + " leaves the gallery stream open", saved.closed);
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertSameCard(shown(card), BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));

        // Share: the card written to files/images and offered through the FileProvider.
        click(card, R.id.sendImage);
        File[] written = new File(card.getFilesDir(), "images").listFiles();
        assertEquals(1, written.length);
        assertEquals(name + " leaves the shared file open", 0, openDescriptors(written[0]));
        String fileName = written[0].getName();
        assertTrue(fileName, fileName.matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals(card.getString(R.string.savedImage) + "_" + fileName,
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertSameCard(shown(card), BitmapFactory.decodeFile(written[0].getPath()));
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(card.getString(R.string.app_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri uri = Uri.parse("content://com.cyvovia.fileprovider/images/" + fileName);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(uri, send.getClipData().getItemAt(0).getUri());
        assertEquals(3, send.getFlags() & 3);

        click(card, R.id.icMenu);
        assertEquals(MenuImages.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        click(card, R.id.getCam);
        assertEquals(CamCapture.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    static Activity openFromMenu(int index) {
        MenuImages menu = Robolectric.buildActivity(MenuImages.class).setup().get();
        menu.findViewById(MenuImages.buttons[index]).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuImages.screens[index].getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(MenuImages.screens[index].asSubclass(Activity.class), opened).setup().get();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle(0);
    }

    static Bitmap shown(Activity activity) {
        ImageView getDay = activity.findViewById(R.id.getDay);
        return ((BitmapDrawable) getDay.getDrawable()).getBitmap();
    }

    static int color(String drawable) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(drawable, "drawable", "com.cyvovia"));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Bright pixels in the bottom band: white or yellow text on the dark background. */
    static int textPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = bitmap.getHeight() * 85 / 100; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (((c >> 16) & 0xff) > 200 && ((c >> 8) & 0xff) > 200) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A gallery entry's stream that tells whether the screen closed it. */
    static class GalleryStream extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    /** How many of this process's open descriptors, in /proc/self/fd, point at the file. */
    static long openDescriptors(File file) throws IOException {
        Path target = file.toPath().toRealPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (IOException closedMeanwhile) {
                    return false;
                }
            }).count();
        }
    }

    /** A JPEG of the card: the same size, and close in colour at the frame and the middle. */
    static void assertSameCard(Bitmap card, Bitmap jpeg) {
        assertNotNull(jpeg);
        assertEquals(card.getWidth(), jpeg.getWidth());
        assertEquals(card.getHeight(), jpeg.getHeight());
        for (int[] p : new int[][] {{45, 150}, {card.getWidth() / 2, card.getHeight() / 2}}) {
            int a = card.getPixel(p[0], p[1]);
            int b = jpeg.getPixel(p[0], p[1]);
            for (int shift = 0; shift <= 16; shift += 8) {
                assertTrue(Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) < 12);
            }
        }
    }
}
