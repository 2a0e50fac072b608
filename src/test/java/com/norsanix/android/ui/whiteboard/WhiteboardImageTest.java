/*
 * Checks the gallery path for adding a picture to the board and follows the picture to the
 * teacher. addFromGallery puts one blue JPEG in the media store, grants storage permissions and
 * picks the picture from the board's gallery button. The part of the CREATE event's src after the
 * storage base URL is split into the two keys StorageStandIn.get takes. That file must be a
 * non-empty image/jpeg, and the session's upload record must read COMPLETED.
 */
package com.norsanix.android.ui.whiteboard;

import android.Manifest;
import android.graphics.Color;

import com.norsanix.android.ui.common.multipleimageselect.GalleryScreens;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.host.Device;
import com.norsanix.standin.MediaStoreStandIn;
import com.norsanix.standin.SessionPeer;
import com.norsanix.standin.StorageStandIn;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardImageTest {

    @Test
    public void galleryImageIsUploadedAndReachesTheTeachersBoard() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher();

        addFromGallery(flow.device);

        // the picture goes to storage, then the teacher's board gets it by its download URL
        assertTrue(flow.device.runUntil(() -> teacher.last("whiteboard", "CREATE") != null, 30000));
        JSONObject image = teacher.last("whiteboard", "CREATE").getJSONObject("data");
        assertEquals("IMAGE", image.getString("t"));
        String prefix = flow.servers.storage.baseUrl();
        assertTrue(image.getString("src"), image.getString("src").startsWith(prefix));
        // A limit of 2 keeps any further slashes in the second key; for example, base plus
        // "a/b/c.jpg" gives "a" and "b/c.jpg".
        String[] stored = image.getString("src").substring(prefix.length()).split("/", 2);
        StorageStandIn.StoredFile file = flow.servers.storage.get(stored[0], stored[1]);
        assertEquals("image/jpeg", file.contentType);
        assertTrue(file.bytes.length > 0);
        // COMPLETED here is the success counterpart of the ABORTED state checked in the failure
        // test.
        assertEquals("COMPLETED", flow.servers.sessions.uploads.values().iterator().next().get("state").getAsString());
    }

    /** Puts a photo in the phone's gallery, then picks it from the board's gallery button; back on the board. */
    static void addFromGallery(Device device) throws Exception {
        // This helper is static and package-visible so WhiteboardImageFailureTest can reuse it.
        // The media store is installed before the image is added, so the image lands in that
        // store.
        MediaStoreStandIn.install();
        // Both permissions are granted before the gallery button is tapped, so the picker opens
        // with storage access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "Camera", "triangle.jpg", Color.BLUE);
        SessionFlow.tapToolMenu(device, R.id.wb_image_fab_menu);
        device.click(R.id.wb_gallery_fab);
        GalleryScreens.pick(device, 0);
        assertNotNull(device.waitFor(WhiteBoardActivity.class, 10000));
    }
}
