package com.evmelor.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evmelor.portal.Configs;
import com.evmelor.portal.R;
import com.evmelor.portal.app.Cache;
import com.evmelor.portal.ui.activity.ecg.EcgListAct;
import com.evmelor.portal.ui.activity.hands.Bio0ListAct;
import com.evmelor.portal.ui.activity.hands.BioListAct;
import com.evmelor.portal.ui.activity.hands.BpMeasureActivity;
import com.evmelor.portal.ui.frag.MainWebPageFragment;
import com.obsalor.MyReceiver;
import com.telbelix.UpdateDataService;
import com.user.activity.clm.BpnAct;
import com.user.activity.clm.ClmAct;
import com.user.activity.info.ChangeEquAct;
import com.user.activity.info.device.DeviceBindListAct;
import com.user.activity.login.StartAct;
import com.user.activity.service.MyDoctorAct;
import com.user.zbar.scan.ScanCaptureAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ble.DevManager;
import stubs.server.PortalHandlers;
import stubs.server.Servers;
import testing.Net;

/** The app's start: splash and guide, login and its hand-off, the tabs and their links, the measure hub, push. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The scheme prefix of the app's own links; a link with it is routed to a screen instead of
     * being loaded.
     */
    static final String LINK = "com.evmelor.portal://";

    @Before
    public void setUp() {
        Net.start();
        // Both ids are cleared, so a test that needs a logged-in user must set one itself.
        Configs.setUserNo(null);
        Configs.setDataSwitchUserId(null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A portal member with a health-side id (m1) and a profile there; status "0" is certified. */
    static void member(String status) {
        // The cellphone and password let the login page's form find this member; the caller
        // chooses the status.
        Servers.portal().store.add("member", "memberBid", rec("memberBid", "p1", "cellphone", "13800000000", "password", "pw",
                "status", status, "dataSwitchUserId", "m1", "dataServerMemberBid", "s1"));
        Servers.health().store.add("profile", "userNo", rec("userNo", "m1", "name", "张三"));
    }

    public static WebView web(View v) {
        // A depth-first search: the view itself first, then each child in order, so the first
        // WebView in layout order is returned, and null when the tree has none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The loop condition fails at once for a view that is not a ViewGroup, so leaf views are
        // never cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** A link tapped on the page: handed to the page's WebViewClient; gives what the host started. */
    public static Intent tap(Activity host, WebView w, String url) {
        // The return value is ignored; only what the host started counts, after the main looper
        // runs the work the click posted.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        shadowOf(Looper.getMainLooper()).idle();
        return next(host);
    }

    /** The next screen the activity started, past the system's permission requests. */
    public static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Recursion drops each queued permission request until a real screen or null is reached;
        // null means nothing else was started.
        return i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()) ? next(a) : i;
    }

    /** The user's answer, in the system's dialog, to the permissions the activity asked for last. */
    static void answer(Activity a, int result) {
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS; this takes the next one and fails if something else was
        // started first.
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // The app's permission state is updated too, so later permission checks agree with the
        // answer.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app()).grantPermissions(names);
        }
        // As the system does, the result repeats the asked names, and each name gets the same
        // result code.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The links of the page the portal stand-in serves at url. */
    public static List<String> hrefs(String url) throws Exception {
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> links = new ArrayList<>();
        // Only double-quoted href values are caught, as written: for example, an anchor with href
        // "/x" yields /x, still relative.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    static Intent awaitNext(Activity a) {
        Intent[] i = {null};
        // The array lets the lambda keep the intent from the successful poll; next consumes it, so
        // it cannot be fetched a second time.
        Net.await(() -> (i[0] = next(a)) != null);
        return i[0];
    }

    static void assertOpens(Class<?> screen, Intent started) {
        // Explicit intents carry their component; implicit ones, such as the deep link, are
        // resolved through the package manager, as the system would resolve them.
        ComponentName c = started.getComponent() != null ? started.getComponent() : started.resolveActivity(app().getPackageManager());
        assertEquals(screen.getName(), c.getClassName());
    }

    @Test
    public void theFirstStartShowsThreeGuidePagesAndTheThirdOpensLogin() {
        // A stored firstStart of false makes StartAct take the guide path; the next test stores
        // true for the splash path.
        Cache.create().edit().putBoolean("firstStart", false).commit();
        StartAct a = Robolectric.setupActivity(StartAct.class);
        // The pager is the first child of the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to the last page attaches its view; guide_page2 is that page's image, index 2
        // counted from 0, and only that page opens login.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.guide_page2) {
                page.performClick();
            }
        }
        assertOpens(LoginActivity.class, next(a));
        assertTrue(a.isFinishing());
        // Finishing the guide changes the stored first-start flag, as read through
        // com.user.Configs.
        assertTrue(com.user.Configs.isFirstStart());
    }

    @Test
    public void laterStartsShowTheSplashThenTheTabsForAStoredUserElseLogin() {
        Cache.create().edit().putBoolean("firstStart", true).commit();
        for (String user : new String[]{null, "p1"}) {
            Configs.setUserNo(user);
            StartAct a = Robolectric.setupActivity(StartAct.class);
            ImageView splash = (ImageView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            assertEquals(R.drawable.start, shadowOf(splash.getDrawable()).getCreatedFromResId());
            // Nothing starts before the splash delay; idling for one second lets the delayed
            // hand-off run.
            assertNull(next(a));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A stored user number goes to the tabs, and none goes to login.
            assertOpens(user == null ? LoginActivity.class : MainActivity.class, next(a));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void aRefusedPermissionOffersTheSettingsAndClosesLogin() {
        LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
        String[] asked = shadowOf(l).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every asked permission
        // counts as granted.
        l.onRequestPermissionsResult(124, asked, new int[asked.length]);
        assertNull(ShadowDialog.getLatestDialog()); // all granted
        // A single denied storage permission is enough to bring up the settings dialog.
        asked[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        l.onRequestPermissionsResult(124, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts the app-details settings screen for this package, and login
        // finishes.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = next(l);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", app().getPackageName(), null), settings.getData());
        assertTrue(l.isFinishing());
    }

    @Test
    public void theLoginPagesLinkOpensTheTabsWhichKeepTheMemberAndCloseLogin() throws Exception {
        member("0");
        LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
        WebView w = web(l.findViewById(R.id.container));
        assertEquals("http://portal.example:8096/login/login", w.getUrl());
        // After two seconds the logo overlay must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, l.findViewById(R.id.actview_main_logo).getVisibility());
        // Another app's or a browser's link, with this login screen open, reaches no screen: the tabs are not exported.
        PackageManager pm = app().getPackageManager();
        // resolveActivity returns null when no activity in the manifest accepts the VIEW intent;
        // the next line checks the tabs' exported flag directly.
        assertNull(new Intent(Intent.ACTION_VIEW, Uri.parse(PortalHandlers.DEEP_LINK + "p2")).resolveActivity(pm));
        assertFalse(pm.getActivityInfo(new ComponentName(app(), MainActivity.class), 0).exported);
        // The page the form's answer brings: its link into the app.
        Intent deep = tap(l, w, hrefs(w.getUrl() + "?cellphone=13800000000&password=pw").get(0));
        assertEquals(Uri.parse(PortalHandlers.DEEP_LINK + "p1"), deep.getData());
        assertOpens(MainActivity.class, deep);
        // Starting the tabs with that intent stores p1 as the user and as the push alias, and
        // closes the login screen.
        Robolectric.buildActivity(MainActivity.class, deep).setup();
        assertEquals("p1", Configs.getUserNo());
        assertEquals("p1", app().getSharedPreferences("jpush", 0).getString("alias", null));
        assertTrue(l.isFinishing());
        // The same link from elsewhere, with no login screen open, names no member.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(PortalHandlers.DEEP_LINK + "p2"))).setup();
        assertEquals("p1", Configs.getUserNo());
    }

    @Test
    public void theTabsLoadTheirPagesAndBridgeTheMemberToTheHealthSide() {
        member("0");
        Configs.setUserNo("p1");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // The tab screen starts the data update service.
        assertEquals(UpdateDataService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The health-side user arrives asynchronously; once it is there, the portal ids and the
        // health profile have been copied into both Configs classes.
        Net.await(() -> com.user.Configs.getUser() != null);
        assertEquals("m1", Configs.getDataSwitchUserId());
        assertEquals("s1", Configs.getDataServerMemberBid());
        assertEquals("m1", com.user.Configs.getMemberNo());
        assertEquals("张三", com.user.Configs.getUser().getName());
        int[] tabs = {R.id.rl_home, R.id.rl_service, R.id.rl_info, R.id.rl_mine};
        // Three tab URLs go through Configs.getUrl, but the knowledge tab's does not.
        String[] urls = {Configs.getUrl(Configs.URL + "index"), Configs.getUrl(Configs.URL + "publicservice/index"),
                Configs.URL + "healthKnowledge/healthknow", Configs.getUrl(Configs.URL + "myaccount/mybasic")};
        // Clicking from the last tab down to the first makes each tab a switch away from another;
        // each fragment is found by the tag "fragment" plus its index.
        for (int i = 3; i >= 0; i--) {
            m.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tab = m.getSupportFragmentManager().findFragmentByTag("fragment" + i);
            assertTrue(tab.isVisible());
            assertEquals(urls[i], web(tab.getView()).getUrl());
        }
    }

    @Test
    public void aTabScreenHidesItsOwnShownTabAfterAnotherTabScreenSwitchedTabs() {
        member("0");
        Configs.setUserNo("p1");
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        // After the second screen switches tabs, the first screen's switch from mine to info must
        // still hide mine (fragment3) and show info (fragment2).
        first.findViewById(R.id.rl_mine).performClick();
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        second.findViewById(R.id.rl_service).performClick();
        first.findViewById(R.id.rl_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("fragment2").isVisible());
        assertFalse(first.getSupportFragmentManager().findFragmentByTag("fragment3").isVisible());
    }

    @Test
    public void aLinkHeldUntilTheMemberIsFoundCertifiedOpensItsScreenOnce() {
        member("1");
        Configs.setUserNo("p1");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        Net.await(() -> Configs.getDataSwitchUserId() != null); // the home tab's first check: not certified
        // Certified since: the tab holds its next link until its check answers.
        Servers.portal().store.update("member", "memberBid", "p1", rec("status", "0"));
        WebView w = web(m.findViewById(R.id.act_main_fragment));
        // The held link, with the status now 0, opens the uric-acid list with tag bio2, and only
        // once.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, LINK + "uricAcid");
        Intent bio = awaitNext(m);
        assertOpens(BioListAct.class, bio);
        assertEquals(R.id.bio2, bio.getIntExtra("tag", 0));
        assertNull(next(m));
    }

    @Test
    public void theMeasureButtonOpensTheHubOnceTheMemberIsCertifiedElseTheNotCertifiedPage() {
        member("1");
        Configs.setUserNo("p1");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // An uncertified member's link in a tab is held, checked, then sent to the not-certified page.
        WebView home = web(m.findViewById(R.id.act_main_fragment));
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, LINK + "ecg");
        assertEquals(Configs.getNoCertiUrl(), awaitNext(m).getStringExtra("URL"));
        m.findViewById(R.id.rl_measure).performClick();
        Intent page = awaitNext(m);
        assertOpens(WebActivity.class, page);
        assertEquals(Configs.getNoCertiUrl(), page.getStringExtra("URL"));
        Servers.portal().store.update("member", "memberBid", "p1", rec("status", "0"));
        m.findViewById(R.id.rl_measure).performClick();
        // The first click after the status change only refreshes the check and starts nothing; the
        // second click opens the hub.
        Net.await(m::isCertificate);
        assertNull(next(m));
        m.findViewById(R.id.rl_measure).performClick();
        assertOpens(ClmAct.class, next(m));
    }

    @Test
    public void eachLinkOfTheTabsOpensItsScreen() {
        member("0");
        Configs.setUserNo("p1");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        answer(m, PackageManager.PERMISSION_GRANTED); // the Bluetooth permissions the tabs ask for at the start
        MainWebPageFragment home = (MainWebPageFragment) m.getSupportFragmentManager().findFragmentByTag("fragment0");
        Net.await(home::isCertificate);
        WebView w = web(home.getView());
        // Each row holds a link name, the screen it opens and its tag extra; 0 means no tag, since
        // getIntExtra defaults to 0.
        Object[][] keys = {{"mainchat", MyDoctorAct.class, 0}, {"ecg", EcgListAct.class, 0}, {"bloodSugar", Bio0ListAct.class, 0},
                {"myDevices", DeviceBindListAct.class, 0}, {"urineSugar", BioListAct.class, R.id.bio1},
                {"uricAcid", BioListAct.class, R.id.bio2}, {"cholesterol", BioListAct.class, R.id.bio3}};
        for (Object[] k : keys) {
            Intent i = tap(m, w, LINK + k[0]);
            assertOpens((Class<?>) k[1], i);
            assertEquals(k[2], i.getIntExtra("tag", 0));
        }
        assertOpens(CertificationActivity.class, tap(m, w, LINK + "verified"));
        // Masking with 0xffff keeps the low 16 bits, where the request code sits when a fragment
        // started the activity; the fragment's index sits in the upper bits.
        assertEquals(110, shadowOf(m).getNextStartedActivityForResult().requestCode & 0xffff);
        // A portal health-record page opens the blood-pressure screen, and any other portal page
        // opens in WebActivity with its URL as an extra.
        assertOpens(BpMeasureActivity.class, tap(m, w, Configs.URL + "publicservice/healthRecord/1"));
        Intent other = tap(m, w, Configs.URL + "healthKnowledge/list");
        assertOpens(WebActivity.class, other);
        assertEquals(Configs.URL + "healthKnowledge/list", other.getStringExtra("URL"));
        // The scanner asks for the camera; the tab takes the user's answer: a refusal warns, a grant opens it.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, LINK + "scan");
        answer(m, PackageManager.PERMISSION_DENIED);
        assertEquals("警告！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, LINK + "scan");
        answer(m, PackageManager.PERMISSION_GRANTED);
        assertOpens(ScanCaptureAct.class, next(m));
    }

    WebActivity page(String url) {
        // Builds a WebActivity for url through setup, as a started intent would, with no tab
        // screen behind it.
        return Robolectric.buildActivity(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("URL", url)).setup().get();
    }

    @Test
    public void theWebPagesLinksReachTheApp() throws Exception {
        member("0");
        Configs.setUserNo("p1");
        String index = Configs.URL + "publicservice/index";
        WebActivity a = page(index);
        WebView w = web(a.findViewById(R.id.container));
        assertEquals(Configs.getUrl(index), w.getUrl());
        // A portal link loads in place, with the member's parameters.
        assertNull(tap(a, w, Configs.URL + "familyDoctor/myFamily"));
        assertEquals(Configs.getUrl(Configs.URL + "familyDoctor/myFamily"), w.getUrl());
        // The result depends on the map apps installed: with none, a browser URL; then each of the
        // two packages installed below gives its own route URI. gps_lon 120.1 and gps_lat 30.2
        // come out latitude first, as 30.2,120.1.
        Intent map = tap(a, w, LINK + "map?gps_lon=120.1&gps_lat=30.2");
        assertTrue(map.getDataString().startsWith("http://api.map.baidu.com/geocoder?location=30.2,120.1&"));
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app().getPackageManager()).installPackage(baidu);
        assertTrue(tap(a, w, LINK + "map?gps_lon=120.1&gps_lat=30.2").getDataString().contains("destination=30.2,120.1&coord_type=gcj02&"));
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(gaode);
        assertTrue(tap(a, w, LINK + "map?gps_lon=120.1&gps_lat=30.2").getDataString().startsWith("amapuri://route/plan/"));
        // ACTION_DIAL with a tel: URI opens the dialer without placing the call.
        Intent dial = tap(a, w, LINK + "makeCellphone?hospital_phone=057188888888");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188888888", dial.getDataString());
        assertOpens(BpMeasureActivity.class, tap(a, w, LINK + "bloodPressure"));
        // Two history entries let the WebView go back, so the back link navigates once instead of
        // closing the page.
        shadowOf(w).pushEntryToHistory(Configs.getUrl(index));
        shadowOf(w).pushEntryToHistory(w.getUrl());
        tap(a, w, LINK + "back");
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // Opening certification from a web page finishes that page.
        assertOpens(CertificationActivity.class, tap(a, w, LINK + "verified"));
        assertTrue(a.isFinishing());
        // A root page closes on back.
        a = page(Configs.URL + "onlinePay/loadHospitalListPage");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // Logout, on the mine tab's settings page: the alias, the member and the tabs go, login opens at once.
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        m.findViewById(R.id.rl_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainWebPageFragment mine = (MainWebPageFragment) m.getSupportFragmentManager().findFragmentByTag("fragment3");
        Net.await(mine::isCertificate);
        w = web(mine.getView());
        // The second link on the mine tab's page, resolved against the page's URL, opens the
        // settings page in WebActivity, and that page's first link logs out.
        Intent settings = tap(m, w, URI.create(w.getUrl()).resolve(hrefs(w.getUrl()).get(1)).toString());
        assertOpens(WebActivity.class, settings);
        a = Robolectric.buildActivity(WebActivity.class, settings).setup().get();
        w = web(a.findViewById(R.id.container));
        Intent login = tap(a, w, hrefs(w.getUrl()).get(0));
        assertOpens(LoginActivity.class, login);
        assertTrue(login.getBooleanExtra("is_show_logo", false));
        assertNull(Configs.getUserNo());
        assertNull(app().getSharedPreferences("jpush", 0).getString("alias", null));
        assertTrue(m.isFinishing());
    }

    @Test
    public void theMeasureHubsCardsOpenTheirScreens() {
        ClmAct c = Robolectric.setupActivity(ClmAct.class);
        // The hub asks for coarse location first.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(c).getLastRequestedPermission().requestedPermissions[0]);
        // The cards pair by index with opens and tags; for example c5 opens BioListAct with tag
        // bio2.
        int[] cards = {R.id.c1, R.id.c2, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.note};
        Object[] opens = {ChangeEquAct.class, ChangeEquAct.class, Bio0ListAct.class, BioListAct.class, BioListAct.class, BioListAct.class, ChangeEquAct.class};
        int[] tags = {0, 0, 0, R.id.bio1, R.id.bio2, R.id.bio3, 0};
        for (int i = 0; i < cards.length; i++) {
            c.findViewById(cards[i]).performClick();
            Intent started = next(c);
            assertOpens((Class<?>) opens[i], started);
            assertEquals(tags[i], started.getIntExtra("tag", 0));
        }
        assertEquals("请先添加心电设备", Net.toast());
        // With a blood-pressure device number in the cache and its MAC address set, c1 opens the
        // blood-pressure measuring screen instead of ChangeEquAct.
        Cache.create().put(DevManager.BP, "P1001");
        DevManager.setBpMac("00:11:22:33:44:99");
        c.findViewById(R.id.c1).performClick();
        Intent bp = next(c);
        assertOpens(BpnAct.class, bp);
        assertEquals("血压", bp.getStringExtra("title"));
    }

    @Test
    public void anOpenedNotificationOpensTheTabsWithItsExtras() {
        // The opened-notification broadcast becomes a start of the tabs that passes the extra JSON
        // through unchanged.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", "{\"page\":\"ecg\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertOpens(MainActivity.class, opened);
        assertEquals("{\"page\":\"ecg\"}", opened.getStringExtra("cn.jpush.android.EXTRA"));
        // NEW_TASK is required for starting an activity from a non-activity context such as a
        // receiver, and CLEAR_TOP reuses a tab screen already on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
    }
}
