/*
 * Drives the photo-replacement screen under Robolectric, from tapping reset to the stored photo
 * URL. setUp seeds a profile record for member m1 on the stub health server and grants the camera
 * before the activity is built. choose() then taps reset and a dialog option and returns the
 * intent the app started. answer() plays the other app: it writes a PNG to that intent's
 * EXTRA_OUTPUT path and delivers RESULT_OK. Success is judged by the activity finishing and by the
 * headPhoto field stored for m1; failures are judged by the latest toast and an unchanged record.
 */
package com.user.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.evmelor.portal.app.Cache;
import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stubs.server.Servers;
import testing.Net;

/** Replacing the member photo from the camera or the gallery: upload, then the path is stored. */
@RunWith(RobolectricTestRunner.class)
public class EditInfoPhotoTest {

    /**
     * The screen under test, rebuilt by setUp for each test; choose() and answer() both act on it.
     */
    EditInfoPhotoAct a;

    @Before
    public void setUp() {
        // Brings up the stub network the activity talks to; the seeding and the activity build
        // come after it.
        Net.start();
        Configs.setMemberNo("m1");
        Servers.health().store.add("profile", "userNo", rec("userNo", "m1", "name", "张三"));
        // Granted before the activity is built, so the camera choice starts the capture intent
        // rather than stopping at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a = Robolectric.buildActivity(EditInfoPhotoAct.class).setup().get();
    }

    /** Taps reset, then the dialog's choice; gives what the app started. */
    IntentForResult choose(int choice) {
        // Opens the choice dialog, so the latest dialog is the one just shown; the id passed in
        // must be one of its options, take_photo or choose_photo here.
        a.findViewById(R.id.reset).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(choice).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The other app writes a picture where it was asked to, and answers OK. */
    void answer(IntentForResult started, boolean picture) throws Exception {
        // The file the app asked the other app to fill; in the gallery path this is the crop's
        // output target.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (picture) {
            // Copies a real PNG from the app's resources so the upload carries valid image bytes;
            // when picture is false the file is not written, and the app reports that no photo was
            // chosen.
            Files.copy(Paths.get("src/main/res/drawable/info_head.png"), Paths.get(out.getPath()),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The result data is an empty Intent, so the app must read the picture from the path it
        // chose itself.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    static String headPhoto() {
        // Reads m1's first profile record; it throws if headPhoto is absent, so it is called only
        // after an upload succeeded.
        return Servers.health().store.find("profile", "userNo", "m1").get(0).get("headPhoto").getAsString();
    }

    @Test
    public void aCameraPictureIsUploadedAndBecomesThePhoto() throws Exception {
        IntentForResult camera = choose(R.id.take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        answer(camera, true);
        // The upload runs asynchronously; the screen finishing marks that the path was saved.
        Net.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String url = headPhoto();
        assertTrue(url, url.startsWith("http://health.example:8080/BaseServer/file?name="));
        byte[] png = new java.net.URL(url).openStream().readAllBytes();
        // Byte 1 of any PNG file is 'P', since the signature begins 0x89 'P' 'N' 'G', so this
        // shows the stored URL serves the uploaded image.
        assertEquals('P', png[1]);
    }

    @Test
    public void aGalleryPictureIsCroppedThenUploaded() throws Exception {
        IntentForResult pick = choose(R.id.choose_photo);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Unlike the camera, the gallery answers with the picked content URI in the result data,
        // and the app responds by starting a crop on it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is asked for an output 500 pixels wide; the 0 default would show up if the
        // extra were missing.
        assertEquals(500, crop.intent.getIntExtra("outputX", 0));
        answer(crop, true);
        Net.await(a::isFinishing);
        assertTrue(headPhoto().contains("file?name="));
    }

    @Test
    public void noPictureABadReplyOrARefusalIsToldAndTheScreenStays() throws Exception {
        // The camera answers OK but writes no file: the first of three failures.
        answer(choose(R.id.take_photo), false);
        assertEquals("未选择照片", Net.toast());
        // Points uploads at a URL the stub file server does not serve, so the upload fails; the
        // finally block restores the normal URL so later tests are unaffected.
        Cache.create().put("serviceFtpUrl", "http://portal.example:8096/index");
        try {
            answer(choose(R.id.take_photo), true);
            assertEquals("上传失败", Net.toast());
        } finally {
            Cache.create().put("serviceFtpUrl", Configs.SERVICE_FTP_URL);
        }
        // m2 has no profile record, so storing the path is refused.
        Configs.setMemberNo("m2");
        answer(choose(R.id.take_photo), true);
        assertEquals("用户不存在", Net.toast());
        // None of the three failures closes the screen.
        assertFalse(a.isFinishing() || a.onDismissDialog());
        // m1's record gained no headPhoto across the three attempts.
        assertFalse(Servers.health().store.find("profile", "userNo", "m1").get(0).has("headPhoto"));
    }
}
