/*
 * Covers package cards, the service-point list, phone sign-up and binding, and the choice of
 * server, all through the stub servers. setUp seeds a card K1 with code 123456 and two clinics, of
 * which only c1 is marked hot. The helpers drive one screen each: activate() for cards, pickHot()
 * for the hot grid and code() for fetching a verification code. Each helper waits for the screen's
 * reply and returns either the next screen's intent or the value the server stored. tearDown
 * clears the cached settings that a test may change.
 */
package com.user.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.bean.UserInfo;
import com.evmelor.portal.app.Cache;
import com.evmelor.user.R;
import com.ralvoro.BaseAct;
import com.telbelix.login.SelectServiceP;
import com.user.Configs;
import com.user.activity.info.AboutPackageAct;
import com.user.activity.info.AboutPackageDetialAct;
import com.user.activity.info.AboutPackageItemlAct;
import com.user.activity.info.AboutPackageListAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Servers;
import stubs.server.Store;
import testing.Net;

/** Service packages, service points, phone sign-up and the choice of service. */
@RunWith(RobolectricTestRunner.class)
public class ServicePointsTest {

    /**
     * The health server's store, which is both seeded and checked by the tests.
     */
    Store store;

    @Before
    public void setUp() {
        Net.start();
        store = Servers.health().store;
        Configs.setMemberNo("m1");
        // The only activatable card; its package fields are what the package list and item screens
        // later show.
        store.add("card", "cardId", rec("cardId", "K1", "code", "123456", "mealName", "家庭医生", "content", "全年随访", "days", "365"));
        // The only clinic marked "hot", so it alone appears in the hot grid.
        store.add("clinic", "clinicId", rec("clinicId", "c1", "clinicName", "第一医院", "hot", "1"));
        store.add("clinic", "clinicId", rec("clinicId", "c2", "clinicName", "城关服务站"));
    }

    /** The settings outlive a test (Cache keeps them): the chosen service must not. */
    @After
    public void tearDown() {
        Cache.create().edit().clear().commit();
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent activate(String card, String code) {
        // Fills in the card number and code, then taps the button. It waits until the button is
        // enabled again and shows its idle label, then returns the result screen's intent.
        AboutPackageAct a = open(AboutPackageAct.class, new Intent());
        type(a, R.id.cardid, card);
        type(a, R.id.CrCode, code);
        a.findViewById(R.id.sures).performClick();
        Net.await(() -> a.findViewById(R.id.sures).isEnabled());
        assertEquals("激活", ((Button) a.findViewById(R.id.sures)).getText().toString());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aCardActivatesItsPackageWhichTheListShows() {
        Intent done = activate("K1", "123456");
        // A "flag" of "0" means success. Failures carry "1" plus a message under "faile".
        assertEquals("0", done.getStringExtra("flag"));
        assertEquals("激活成功", text(open(AboutPackageDetialAct.class, done).getWindow().getDecorView(), R.id.result));

        AboutPackageListAct list = open(AboutPackageListAct.class, new Intent());
        AbsListView lv = list.findViewById(android.R.id.list);
        Net.await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("家庭医生", text(lv.getAdapter().getView(0, null, lv), R.id.name));
        lv.performItemClick(null, 0, 0);
        AboutPackageItemlAct item = open(AboutPackageItemlAct.class, shadowOf(list).getNextStartedActivity());
        // The item screen lists the card number that activated the package.
        assertTrue(text(item.getWindow().getDecorView(), R.id.content).contains("卡号: K1"));
    }

    @Test
    public void aWrongCodeOrAUsedCardFails() {
        Intent wrong = activate("K1", "000000");
        assertEquals("1", wrong.getStringExtra("flag"));
        assertEquals("卡号或激活码错误", wrong.getStringExtra("faile"));
        // The first correct activation succeeds. The second one for the same card is refused, and
        // the one package it created remains the only one stored.
        activate("K1", "123456");
        assertEquals("该卡已激活", activate("K1", "123456").getStringExtra("faile"));
        assertEquals(1, store.list("package").size());
    }

    @Test
    public void changingTheHospitalFiltersThePointsAndStoresTheChoice() {
        // A logged-in user is needed because the choice is written to the user record, both
        // locally and on the server.
        Configs.login("u1");
        UserInfo user = new UserInfo();
        user.setUserNo("u1");
        user.save();
        ServiceHospitalAct a = open(ServiceHospitalAct.class, new Intent().putExtra("flag", true));
        AbsListView all = a.findViewById(android.R.id.list), hot = a.findViewById(R.id.gview);
        // The full list holds both clinics and the hot grid only c1. With "flag" set, the title is
        // shown.
        Net.await(() -> all.getAdapter().getCount() == 2 && hot.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.title).getVisibility());
        // The typed text matches only c2's name, so the list shrinks to one and the hot grid is
        // hidden.
        type(a, R.id.address, "城关");
        Net.await(() -> all.getAdapter().getCount() == 1);
        assertEquals(View.GONE, hot.getVisibility());
        all.performItemClick(null, 0, 0);
        Net.await(a::isFinishing);
        // Picking the point closes the screen, updates the local user and stores "c2" as the
        // server's hospitalId.
        assertEquals("城关服务站", Configs.getUser().getHospitalName());
        assertEquals("c2", store.find("user", "userNo", "u1").get(0).get("hospitalId").getAsString());
    }

    static Intent pickHot(Intent intent) {
        // Taps the one hot point, c1, and returns the screen it opened.
        ServiceHospitalAct a = open(ServiceHospitalAct.class, intent);
        AbsListView hot = a.findViewById(R.id.gview);
        Net.await(() -> hot.getAdapter().getCount() == 1);
        hot.performItemClick(null, 0, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void withoutFlagAPointLeadsToRegisterOrBind() {
        // Without "flag" and without "openId", a point leads to phone registration with the clinic
        // id. With an "openId" it leads to phone binding.
        Intent next = pickHot(new Intent());
        assertEquals(ForgetPwdRegister0Act.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("clinicId"));
        assertEquals(BindPhoneAct.class.getName(), pickHot(new Intent().putExtra("openId", "wx1")).getComponent().getClassName());
    }

    static String code(Activity a, String phone) {
        type(a, R.id.phone, phone);
        a.findViewById(R.id.get_code).performClick();
        // The server keys codes as codeType plus ":" plus phone. The cast requires the screen
        // passed in to be a BindPhoneAct, including the registration screen.
        String key = ((BindPhoneAct) a).codeType() + ":" + phone;
        // Waits until the server has issued a code for this phone, then returns it so the test can
        // type the right one.
        Net.await(() -> !Servers.health().store.find("code", "key", key).isEmpty());
        return Servers.health().store.find("code", "key", key).get(0).get("code").getAsString();
    }

    @Test
    public void registerWithPhoneCodeAndPassword() {
        ForgetPwdRegister0Act a = open(ForgetPwdRegister0Act.class, new Intent().putExtra("clinicId", "c1").putExtra("isRegister", true));
        type(a, R.id.code, code(a, "13800000001"));
        type(a, R.id.password, "secret1");
        a.findViewById(R.id.submit).performClick();
        Net.await(a::isFinishing);
        // The clinic id from the intent becomes the new user's hospitalId.
        assertEquals("c1", store.find("user", "mobile", "13800000001").get(0).get("hospitalId").getAsString());
    }

    @Test
    public void bindingRefusesABadPhoneAndAWrongCode() {
        BindPhoneAct a = open(BindPhoneAct.class, new Intent().putExtra("clinicId", "c1").putExtra("openId", "wx1"));
        // Seven digits is rejected on the screen with a message.
        type(a, R.id.phone, "1380000");
        a.findViewById(R.id.get_code).performClick();
        assertEquals("手机号码不正确", Net.toast());
        String code = code(a, "13800000002");
        // A wrong code gets the server's refusal, and only the issued code completes the binding
        // of the open id to the phone.
        type(a, R.id.code, "x");
        a.findViewById(R.id.submit).performClick();
        Net.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.code, code);
        a.findViewById(R.id.submit).performClick();
        Net.await(a::isFinishing);
        assertEquals("13800000002", store.find("bind", "openId", "wx1").get(0).get("mobile").getAsString());
    }

    /**
     * A bare activity that serves as the view for SelectServiceP. Only showService records
     * anything, so the test can see that the choice was acted on.
     */
    public static class Host extends BaseAct implements SelectServiceP.SelectServiceV {
        boolean shown;

        public void beginSelectService() {}

        public void endSelectService() {}

        public Activity getAct() {
            return this;
        }

        public void showService() {
            shown = true;
        }
    }

    @Test
    public void theChosenServiceIsUsedFromThenOn() {
        Servers.api().store.add("service", "serverName", rec("serverName", "甲", "serverUrl", "http://a.example/app.hw"));
        // Only the second service has an upload URL, so all three settings can be checked against
        // it after it is chosen.
        Servers.api().store.add("service", "serverName", rec("serverName", "乙", "serverUrl", "http://b.example/app.hw", "serverFtpUrl", "http://b.example/up"));
        Host h = open(Host.class, new Intent());
        new SelectServiceP().init(h).start();
        Net.await(() -> ShadowDialog.getLatestDialog() != null);
        AbsListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second service. Choosing it sets the service URL, name and upload URL,
        // and calls showService.
        list.performItemClick(null, 1, 1);
        assertTrue(h.shown);
        assertEquals("http://b.example/app.hw", Configs.getServiceUrl());
        assertEquals("乙", Configs.getServiceName());
        assertEquals("http://b.example/up", Configs.getServiceFtpUrl());
    }
}
