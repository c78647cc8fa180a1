package com.evmelor.portal.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.ui.bean.User;
import com.google.gson.JsonObject;
import com.evmelor.portal.app.Cache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stubs.server.Servers;
import testing.Net;

/** The personal centre: the member's details, a new head photo from the gallery, the environments, logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

    static final Path PHOTO = Paths.get("src/main/res/drawable/info_head.png");

    @Before
    public void setUp() {
        Net.start();
        Configs.setUserNo("p1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // isIsTest is static, and the environment test sets it to values from 0 to 3, so resetting
        // it keeps the server choice from reaching later tests.
        Configs.isIsTest = 0;
    }

    /**
     * The member whose cellphone and ID number the first test expects to see on the screen.
     */
    static void member() {
        Servers.portal().store.add("member", "memberBid", rec("memberBid", "p1", "name", "张三",
                "certNo", "110101199001011234", "cellphone", "13800000000", "status", "0"));
    }

    static PersonInfoActivity open() {
        PersonInfoActivity a = Robolectric.setupActivity(PersonInfoActivity.class);
        // The name arrives from the portal after setup returns, so the helper waits for it before
        // handing the screen back.
        Net.await(() -> "张三".contentEquals(((TextView) a.findViewById(R.id.txt_act_person_name)).getText()));
        return a;
    }

    /** Picks the photo in the gallery and answers the square crop with it. */
    public static void pick(PersonInfoActivity a) throws Exception {
        a.findViewById(R.id.iv_person_info_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO.toFile())));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // Unlike the certification screen, this one crops with the platform crop action and asks
        // for a 1:1 aspect.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        // The crop's output goes to EXTRA_OUTPUT; copying the input there unchanged lets the
        // upload be compared byte for byte with PHOTO.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get(crop.intent.getData().getPath()), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aPhotoPickedInTheGalleryIsUploadedAndShownFromTheServer() throws Exception {
        member();
        PersonInfoActivity a = open();
        assertEquals("110101199001011234", ((TextView) a.findViewById(R.id.txt_act_person_id_number)).getText().toString());
        assertEquals("13800000000", ((TextView) a.findViewById(R.id.txt_act_person_phone_number)).getText().toString());
        pick(a);
        assertEquals("上传成功", Net.toast());
        JsonObject m = Servers.portal().store.find("member", "memberBid", "p1").get(0);
        // The member's photo field names the uploaded file, and the bytes served for it equal the
        // picked picture.
        assertArrayEquals(Files.readAllBytes(PHOTO), CertificationTest.served(m, "photo"));
        // The upload also leaves a file record owned by p1 whose fileType is 1.
        assertEquals("1", Servers.portal().store.find("file", "owner", "p1").get(0).get("fileType").getAsString());
        // Opened again, the screen shows the stored photo, scaled and cut round.
        ImageView head = open().findViewById(R.id.iv_person_info_head);
        // A width of 62 pixels shows that the photo shown is the served bitmap after the screen
        // scaled it.
        Net.run(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 62);
    }

    @Test
    public void aRefusedPhotoShowsTheFailure() throws Exception {
        member();
        PersonInfoActivity a = open();
        // Deleting the member after the screen has loaded makes the server refuse the upload that
        // follows.
        Servers.portal().store.delete("member", "memberBid", "p1");
        pick(a);
        assertEquals("上传失败", Net.toast());
    }

    @Test
    public void logoutAfterItsConfirmReturnsToLoginWithTheUserCleared() {
        member();
        // Logout must also finish the tab screen held in the static MainActivity.mainActivity, so
        // one is set up first.
        MainActivity.mainActivity = Robolectric.setupActivity(MainActivity.class);
        PersonInfoActivity a = open();
        a.findViewById(R.id.quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The logout's work is posted to the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // StartTest.next skips permission-request intents to reach the login screen.
        Intent login = StartTest.next(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("is_show_logo", false));
        // The user number, the health-side id and the push alias must all be cleared.
        assertNull(Configs.getUserNo());
        assertNull(Configs.getDataSwitchUserId());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null));
        assertTrue(MainActivity.mainActivity.isFinishing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachEnvironmentButtonKeepsItsChoiceAndLogsOut() {
        member();
        // Each button's index, from 0 to 3, is both the static isIsTest value and the URLID stored
        // in the Cache; the third button, index 2, stores 2 in both.
        int[] buttons = {R.id.btn_pick_photo, R.id.btn_pick_photo1, R.id.btn_pick_photo2, R.id.btn_pick_photo3};
        for (int i = 0; i < buttons.length; i++) {
            // Every button logs out, so the user number is set again in each round.
            Configs.setUserNo("p1");
            PersonInfoActivity a = open();
            a.findViewById(buttons[i]).performClick();
            assertEquals(i, Configs.isIsTest);
            assertEquals(i, Cache.create().getInt("URLID", -1));
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertNull(Configs.getUserNo());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void theAgeComesFromAValidIdNumberElseFromTheBirthday() {
        User u = new User();
        // An 18-character number with a valid check character; its birth date comes from the eight
        // digits starting at the seventh character.
        u.identityNo = "110101199001011237";
        u.birthday = "20000101";
        assertEquals(User.getAge(new java.util.GregorianCalendar(1990, 0, 1).getTime()), u.getAgeInteger());
        u.identityNo = "110101199001011234"; // wrong check character
        // With the ID number rejected, the age falls back to the birthday field.
        assertEquals(User.getAge(new java.util.GregorianCalendar(2000, 0, 1).getTime()), u.getAgeInteger());
    }
}
