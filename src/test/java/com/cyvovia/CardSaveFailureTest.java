package com.cyvovia;

import static com.cyvovia.CardScreensTest.click;
import static com.cyvovia.CardScreensTest.idle;
import static com.cyvovia.CardScreensTest.openFromMenu;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardSaveFailureTest {

    @Test
    public void saveWithoutMediaStoreUriShowsFailureToast() {
        Robolectric.buildContentProvider(NoInsertProvider.class).create(MediaStore.AUTHORITY);
        Activity card = openFromMenu(0);
        idle(2);
        click(card, R.id.paint1);
        click(card, R.id.saveImage);
        assertEquals(card.getString(R.string.nosaveImage), ShadowToast.getTextOfLatestToast());
    }

    /** A media store that hands out no uri. */
    public static class NoInsertProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
