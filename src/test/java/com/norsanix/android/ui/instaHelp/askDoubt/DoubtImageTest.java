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
import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A student attaches a photo from the gallery to a doubt; it is uploaded to storage and posted with the doubt. */
@RunWith(RobolectricTestRunner.class)
public class DoubtImageTest {

    /** The phone's gallery: one photo in the "Camera" album. */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                row[i] = MediaStore.Images.Media._ID.equals(column) ? 1L
                        : MediaStore.Images.Media.SIZE.equals(column) ? photo.length()
                        : MediaStore.Images.Media.DATA.equals(column) ? photo.getPath()
                        : MediaStore.Images.Media.DISPLAY_NAME.equals(column) ? photo.getName() : "Camera";
            }
            cursor.addRow(row);
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void galleryPhotoIsUploadedAndPostedWithTheDoubt() throws Exception {
        StandIns servers = StandIns.get();
        Device device = new Device();
        Gallery.photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Users.signIn(device, Users.account(servers, "STUDENT", "Asha"));
        device.pickDrawerItem(R.id.nav_insta_help);
        device.waitFor(AskDoubtActivity.class, 10000);
        device.click(R.id.view_doubt_box);
        device.waitFor(ComposeQuestionActivity.class, 10000);
        device.type(R.id.et_doubt, "What is this circuit?");

        device.click(R.id.btn_attach);
        device.waitFor(AlbumSelectActivity.class, 10000);
        device.runUntil(() -> Device.find(device.current().getWindow().getDecorView(), GridView.class).getCount() == 1, 10000);
        Device.find(device.current().getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        device.step();
        device.waitFor(ImageSelectActivity.class, 10000);
        device.runUntil(() -> Device.find(device.current().getWindow().getDecorView(), GridView.class).getCount() == 1, 10000);
        Device.find(device.current().getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        device.current().onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        device.step();
        device.waitFor(ComposeQuestionActivity.class, 10000);
        device.click(R.id.btn_submit);

        device.waitFor(GradeInfoActivity.class, 10000);
        device.runUntil(() -> device.visibleTexts().contains("9"), 10000);
        device.clickText("9");
        device.runUntil(() -> device.visibleTexts().contains("Physics"), 10000);
        device.clickText("Physics");
        device.click(R.id.btn_submit);

        assertNotNull(device.waitFor(FindingTeachersActivity.class, 20000));
        InstaEndpoints.Doubt doubt = servers.insta.doubts.values().iterator().next();
        assertEquals("What is this circuit?", doubt.doubtText);
        assertEquals(1, doubt.attachments.size());
        String url = doubt.attachments.get(0);
        String prefix = servers.storage.baseUrl();
        assertEquals(prefix, url.substring(0, prefix.length()));
        String[] stored = url.substring(prefix.length()).split("/", 2);
        assertEquals("image/jpeg", servers.storage.get(stored[0], stored[1]).contentType);
        assertTrue(servers.storage.get(stored[0], stored[1]).bytes.length > 0);
    }
}
