/*
 * Attaches a gallery photo to a doubt through the album and image pickers, then posts it. A
 * ContentProvider registered under MediaStore.AUTHORITY answers every query with one row
 * describing a small JPEG written to a temp file. Gallery.photo must be set before the pickers
 * query, because each query reads it. Both pickers see the same single row, so each grid must show
 * exactly one item.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.common.multipleimageselect.ImageSelectActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A student attaches a photo from the gallery to a doubt; it is uploaded to storage and posted with the doubt. */
@RunWith(RobolectricTestRunner.class)
public class DoubtImageTest {

    /** The phone's gallery: one photo in the "Camera" album. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can hand the file to the provider instance that Robolectric creates.
         * It is null until the test sets it.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            // Nothing to set up; returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so whichever columns the album and image
            // screens ask for get a value. The uri, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // Answers by column: _ID gives 1L, SIZE the file's length, DATA its path,
                // DISPLAY_NAME its name. Any other column gives "Camera", so every remaining text
                // column, such as an album name, reads "Camera".
                row[i] = MediaStore.Images.Media._ID.equals(column) ? 1L
                        : MediaStore.Images.Media.SIZE.equals(column) ? photo.length()
                        : MediaStore.Images.Media.DATA.equals(column) ? photo.getPath()
                        : MediaStore.Images.Media.DISPLAY_NAME.equals(column) ? photo.getName() : "Camera";
            }
            // Exactly one row, so every query returns the same single photo.
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The remaining provider operations do nothing and return null or 0. The pickers only
         * query.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void galleryPhotoIsUploadedAndPostedWithTheDoubt() throws Exception {
        StandIns servers = StandIns.get();
        // The file exists before the provider is registered, so the first query can read its
        // length and path.
        Gallery.photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            // A 40×30 bitmap saved as JPEG at quality 90 gives the gallery a real image file to
            // decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under MediaStore.AUTHORITY, so media queries from the pickers reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Device device = DoubtFlows.compose(servers, "What is this circuit?");

        device.click(R.id.btn_attach);
        device.waitFor(AlbumSelectActivity.class, 10000);
        // The album grid loads after the screen opens. The test waits until it holds the one
        // "Camera" album.
        device.runUntil(() -> Device.find(device.current().getWindow().getDecorView(), GridView.class).getCount() == 1, 10000);
        // Clicks position 0 with no view, which opens that album's images.
        Device.find(device.current().getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        // Runs the device one step so the click's new screen can start before waitFor.
        device.step();
        device.waitFor(ImageSelectActivity.class, 10000);
        device.runUntil(() -> Device.find(device.current().getWindow().getDecorView(), GridView.class).getCount() == 1, 10000);
        Device.find(device.current().getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        // Sends the menu item with id android.R.id.button1 to the image picker to confirm the
        // selection.
        device.current().onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        device.step();
        device.waitFor(ComposeQuestionActivity.class, 10000);

        InstaEndpoints.Doubt doubt = DoubtFlows.post(device, servers);
        assertEquals("What is this circuit?", doubt.doubtText);
        // The stored attachment must hold bytes, showing that the gallery file was uploaded.
        assertTrue(DoubtFlows.postedImage(servers, doubt).bytes.length > 0);
    }
}
