package com.evmelor.portal.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.util.PermissionUtil;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stubs.server.Servers;
import testing.Net;

/** Identity certification: both ID-card sides photographed or picked, cropped, uploaded, then confirmed. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * Two different drawables from the source tree act as the card pictures, so the upload check
     * can tell the sides apart. The paths are relative, so the tests expect to run from the module
     * directory.
     */
    static final Path FACE = Paths.get("src/main/res/drawable/info_head.png"), BACK = Paths.get("src/main/res/drawable/btn_bg.png");

    CertificationActivity a;

    @Before
    public void setUp() {
        // The user number p1 is also the memberBid under which the tests store member records.
        Net.start();
        Configs.setUserNo("p1");
    }

    /** Opened as the certification link of the tabs opens it (request 110). */
    void open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class).putExtra("ISMAIN", true);
        // setup drives create, start and resume, so the screen is shown and its views exist when
        // open returns.
        a = Robolectric.buildActivity(CertificationActivity.class, i).setup().get();
    }

    /** Taps a side's picture, takes the chooser's camera (1) or gallery (0) and answers with picture, then the crop. */
    void pick(int side, int choice, Path picture) throws Exception {
        // side is the view id of a card picture; choice is the view id of the chooser's camera or
        // gallery item.
        a.findViewById(side).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        IntentForResult source = shadowOf(a).getNextStartedActivityForResult();
        // The camera intent names its own output file in EXTRA_OUTPUT; the test writes the picture
        // there, as a camera app would, and answers with an empty intent.
        if (choice == R.id.take_photo) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
            Uri out = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(picture, Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(a).receiveResult(source.intent, Activity.RESULT_OK, new Intent());
        } else {
            assertEquals(Intent.ACTION_PICK, source.intent.getAction());
            // A gallery answer carries the picture only as the result's data URI.
            shadowOf(a).receiveResult(source.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.toFile())));
        }
        // Either source leads to a request for UCrop; copying its input unchanged to its output
        // keeps the whole picture, so the uploads can be compared byte for byte.
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri in = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI), out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(Paths.get(in.getPath()), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    static byte[] served(JsonObject member, String field) throws Exception {
        // Builds the image address from the image base URL and the file name stored under field,
        // and returns the raw bytes served there.
        return new URL(Configs.URLIMAGE + member.get(field).getAsString()).openStream().readAllBytes();
    }

    @Test
    public void bothSidesAreUploadedAndTheCertificationIsSubmitted() throws Exception {
        // The stored status starts at 1; the submission must change it to -3, as asserted below.
        Servers.portal().store.add("member", "memberBid", rec("memberBid", "p1", "name", "张三", "certNo", "110101199001011234", "status", "1"));
        // Granting the camera first lets the take-photo choice start the camera without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open();
        // The name and ID number come from the portal asynchronously, so the test waits for the
        // name before reading either field.
        Net.await(() -> "张三".contentEquals(((TextView) a.findViewById(R.id.txt_certification_name)).getText()));
        assertEquals("110101199001011234", ((TextView) a.findViewById(R.id.txt_certification_id_number)).getText().toString());
        pick(R.id.iv_certification_choose_face, R.id.take_photo, FACE);
        // One side taken with the camera and one picked from the gallery cover both sources in one
        // submission.
        pick(R.id.iv_certification_choose_card, R.id.choose_photo, BACK);
        a.findViewById(R.id.btn_certification_submit).performClick();
        assertEquals("提交成功", Net.toast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject m = Servers.portal().store.find("member", "memberBid", "p1").get(0);
        assertEquals("-3", m.get("status").getAsString());
        // The face picture is stored under certPhotoP and the back under certPhoneN; byte equality
        // shows that neither was altered on its way to the server.
        assertArrayEquals(Files.readAllBytes(FACE), served(m, "certPhotoP"));
        assertArrayEquals(Files.readAllBytes(BACK), served(m, "certPhoneN"));
    }

    @Test
    public void aRefusedSubmissionShowsTheServersMessageAndBothSidesMustBePickedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(); // the portal does not know p1
        pick(R.id.iv_certification_choose_face, R.id.take_photo, FACE);
        // With only the face picked, submitting shows the incomplete-pictures toast.
        a.findViewById(R.id.btn_certification_submit).performClick();
        assertEquals("没有上传完图片", Net.toast());
        pick(R.id.iv_certification_choose_card, R.id.take_photo, BACK);
        a.findViewById(R.id.btn_certification_submit).performClick();
        // With both pictures present, the server refuses the unknown member, its message becomes
        // the toast, and the screen stays open.
        assertEquals("用户不存在", Net.toast());
        assertFalse(a.isFinishing());
        ImageView face = a.findViewById(R.id.iv_certification_choose_face);
        // After the refusal the face is back to its add-picture placeholder, and the next submit
        // gets the incomplete-pictures toast again.
        assertEquals(R.drawable.id_card_pic_addpic, shadowOf(face.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.btn_certification_submit).performClick();
        assertEquals("没有上传完图片", Net.toast());
    }

    @Test
    public void aPickedPictureWithNoReadablePathIsCroppedFromItsOwnAddress() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open();
        a.findViewById(R.id.iv_certification_choose_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        // A content URI has no file path to read; the assertion shows that the crop receives the
        // picked URI itself as its input.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The test stops at the crop request, so no file is copied here.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void aRefusedCameraPermissionClosesTheScreenAfterTheWarning() {
        open();
        a.findViewById(R.id.iv_certification_choose_face).performClick();
        // Without a granted camera permission, tapping a side asks for it with the camera request
        // code.
        assertEquals(PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA, shadowOf(a).getLastRequestedPermission().requestCode);
        // The denial is handed straight to the activity; after the warning's positive button,
        // finishing may come on a later loop turn, hence the wait.
        a.onRequestPermissionsResult(PermissionUtil.MY_PERMISSIONS_REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Net.await(a::isFinishing);
    }
}
