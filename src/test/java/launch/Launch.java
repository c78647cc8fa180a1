package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evmelor.portal.ui.activity.StartTest;
import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.user.activity.MainAct;
import com.user.activity.clm.TestBioAct;
import com.user.activity.service.Bio0ListAct;
import com.user.activity.service.BloodSugerDetialAct;
import com.user.activity.service.CholesterolDetialAct;
import com.user.activity.service.NiaotangDetialAct;
import com.user.activity.service.UricAcidDetialAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.server.Servers;
import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host (mvn -q test -Dtest=Launch): opens the screens that
 * are in the build, follows each activity the app itself starts, and writes a PNG of every screen
 * to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    static final File DIR = new File("target/screens");
    int count;

    @Test
    public void start() throws Exception {
        DIR.mkdirs();
        Servers.start();
        startFromLauncher();
        open(new Intent(app(), MainAct.class));
        // The measuring test screen draws a random record and opens its record screen.
        Activity test = open(new Intent(app(), TestBioAct.class).putExtra("title", "生化测试"));
        for (int i = 0; i < 20 && !follow(test); i++) {
            test.findViewById(R.id.clm).performClick();
        }
        // Each record screen, as the record lists open it.
        open(record(BloodSugerDetialAct.class, "29", "7.2", "0"));
        open(record(NiaotangDetialAct.class, "30", "6.1", null));
        open(record(UricAcidDetialAct.class, "31", "300", null));
        open(record(CholesterolDetialAct.class, "32", "5.6", null));
        // The member's record lists on the health-data server.
        com.user.Configs.setMemberNo("m1");
        open(new Intent(app(), Bio0ListAct.class).putExtra("title", "血糖记录"));
        // The portal's bio screens: the grid and its entry screen, one list, a measurement with the paired meter.
        Activity grid = open(new Intent(app(), com.evmelor.portal.ui.activity.hands.Bio0ListAct.class));
        grid.findViewById(R.id.fab).performClick();
        follow(grid);
        open(new Intent(app(), com.evmelor.portal.ui.activity.hands.BioListAct.class).putExtra("tag", R.id.bio2));
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        stubs.devices.BioMeter meter = new stubs.devices.BioMeter("BioMeter", "00:11:22:33:44:55");
        grid.findViewById(R.id.clm).performClick();
        Activity clm = open(shadowOf(grid).getNextStartedActivity());
        meter.measure(29, 6.3);
        settle();
        shoot(clm);
        // A BP reading entered by hand, then the member's BP records, summary, weekly report and plan.
        com.user.Configs.login("m1");
        Activity entry = open(new Intent(app(), com.evmelor.portal.ui.activity.hands.WriteHandBloodAct.class));
        ((android.widget.EditText) entry.findViewById(R.id.shrEt)).setText("135");
        ((android.widget.EditText) entry.findViewById(R.id.diaEt)).setText("85");
        entry.findViewById(R.id.cancleB).performClick();
        settle();
        open(new Intent(app(), com.user.activity.service.BpListAct.class).putExtra("title", "血压记录"));
        open(new Intent(app(), com.user.activity.service.BloodPMangerAct.class)).findViewById(R.id.chart).performClick();
        Activity report = open(new Intent(app(), com.user.activity.service.ReportAct.class).putExtra("title", "血压周报"));
        report.findViewById(R.id.history).performClick();
        follow(report);
        open(new Intent(app(), com.user.activity.service.PressureMeasurePlanAct.class));
        // The portal's BP list; its measure button opens the measuring screen, here with a paired meter.
        ble.service.BpService bps = Robolectric.buildService(ble.service.BpService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new android.content.ComponentName(app(), ble.service.BpService.class), bps.onBind(null));
        new stubs.devices.BpMeter("BG1234", "00:11:22:33:44:66").cuff(128, 84, 72);
        ble.DevManager.setBpMac("00:11:22:33:44:66");
        com.evmelor.portal.app.Cache.create().put(ble.DevManager.BP, "BG1234");
        Activity bpList = open(new Intent(app(), com.evmelor.portal.ui.activity.hands.BpMeasureActivity.class));
        bpList.findViewById(R.id.bp_clm).performClick();
        Activity bpClm = open(shadowOf(bpList).getNextStartedActivity());
        bpClm.findViewById(R.id.status).performClick();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        shoot(bpClm);
        // The history lists with one entry each; H0's row date opens its date editor.
        Servers.health().store.add("h0", "id", testing.Net.rec("userNo", "m1", "name", "高血压", "date", "2020-05-01"));
        Servers.health().store.add("h2", "id", testing.Net.rec("userNo", "m1", "operationName", "阑尾切除", "operationSiteCode", "腹部", "simpleDes", "顺利", "date", "2015-03-01"));
        Activity h0 = open(new Intent(app(), com.user.activity.info.history.H0Act.class).putExtra("title", "病史"));
        android.widget.ListView rows = h0.findViewById(android.R.id.list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.layoutTime).performClick();
        follow(h0);
        open(new Intent(app(), com.user.activity.info.history.H2Act.class).putExtra("title", "手术史"));
        // The member's profile hub, the editors its rows open, the drinking summary.
        Servers.health().store.add("profile", "userNo", testing.Net.rec("userNo", "m1", "name", "张三", "sex", "1",
                "birthday", "19800102", "maritalStatus", "20"));
        Servers.health().store.add("life", "memberNo", testing.Net.rec("memberNo", "m1", "drinkFreqCode", "3", "alcoholType", "2"));
        Activity info = open(new Intent(app(), com.user.activity.info.InfomationAct.class));
        for (int row : new int[]{R.id.sex, R.id.birthday, R.id.marry, R.id.photo, R.id.drink, R.id.eat}) {
            info.findViewById(row).performClick();
            follow(info);
        }
        // The settings menu (its device row shows with Bluetooth LE) and the pairing screen it opens.
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity access = open(new Intent(app(), com.user.activity.info.AccessAct.class));
        access.findViewById(R.id.change_equ).performClick();
        follow(access);
        // The care settings the menu opens, each with the screen it leads to.
        Activity settings = open(new Intent(app(), com.user.activity.info.SettingAct.class));
        settings.findViewById(R.id.length).performClick();
        follow(settings);
        Activity reminders = open(new Intent(app(), com.user.activity.info.RemindAct.class));
        reminders.findViewById(R.id.add).performClick();
        follow(reminders);
        open(new Intent(app(), com.user.activity.info.FamilyNumAct.class));
        open(new Intent(app(), com.user.activity.info.HeartRateAct.class));
        Activity bp = open(new Intent(app(), com.user.activity.info.BloodRateAct.class));
        bp.findViewById(R.id.shrs).performClick();
        shoot(bp);
        open(new Intent(app(), com.user.activity.info.AddMemberAct.class));
        // The news screens, over an article, its collection by m1 and a category on the server.
        stubs.server.Store news = Servers.health().store;
        news.add("news", "consultingId", testing.Net.rec("consultingId", "n1", "consultingTitle", "控糖饮食", "consultingURL", "about:blank"));
        news.add("collection", "rid", testing.Net.rec("userNo", "m1", "consultingId", "n1"));
        news.add("category", "categoryId", testing.Net.rec("categoryId", "k1", "categoryName", "糖尿病"));
        Activity collection = open(new Intent(app(), com.user.activity.news.MyCollectionAct.class));
        ((android.widget.ListView) collection.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        follow(collection);
        open(new Intent(app(), com.user.activity.news.MyInterestAct.class));
        // The service screens, over a heart rate on the server.
        Servers.health().store.add("heartRate", "id", testing.Net.rec("userNo", "m1", "takeTime", "2026-12-01 08:00:00", "heartRate", "72"));
        for (Class<?> c : new Class<?>[]{com.user.activity.service.MyDoctorAct.class, com.user.activity.service.HeartRateAct.class,
                com.user.activity.service.StepCounterAct.class, com.user.activity.service.MoreVideoAct.class,
                com.user.activity.info.AboutPackageAct.class, com.user.activity.info.AboutPackageListAct.class,
                com.user.activity.login.ServiceHospitalAct.class, com.user.activity.service.EditDataAct.class}) {
            open(new Intent(app(), c));
        }
        open(new Intent(app(), com.user.activity.service.AddDataAct.class).putExtra("title", com.user.activity.service.AddDataAct.T));
        // The ECG result page opens the list of ECG fragments: a recording saved as the recorder's
        // service saves it replays, uploads, and shows the server's analysis; then the alarms.
        com.user.activity.service.EcgRecordsTest.record("1", null, "2026-12-01 09:00:00", 60, 130);
        Activity ecgResult = open(new Intent(app(), com.user.activity.service.EcgResultAct.class));
        ecgResult.findViewById(R.id.to_ecg_list).performClick();
        Activity ecgList = open(shadowOf(ecgResult).getNextStartedActivity());
        android.widget.ListView ecgRows = ecgList.findViewById(android.R.id.list);
        ecgRows.performItemClick(null, 0, 0);
        follow(ecgList);
        ecgRows.getAdapter().getView(0, null, ecgRows).findViewById(R.id.update).performClick();
        settle();
        shoot(ecgList);
        ecgRows.performItemClick(null, 0, 0);
        follow(ecgList);
        open(new Intent(app(), com.user.activity.service.WarmEcgListAct.class).putExtra("title", "心电告警"));
        // The hypertension menu's one-year wizard answered step by step (the sex, smoking and
        // family steps take their first answer), the result kept, its exercise advice, the history.
        Activity menu = open(new Intent(app(), com.user.activity.service.HighbloodPressureAct.class));
        menu.findViewById(R.id.title).performClick();
        Activity step = open(shadowOf(menu).getNextStartedActivity());
        step = walk(step, com.user.activity.service.risk2.Select7Act.class, new String[][]{{"50"}, {}, {"170", "65"}, {"130"}, {"85"}, {}, {}});
        step.findViewById(R.id.sport).performClick();
        follow(step);
        open(new Intent(app(), com.user.activity.service.FxpgHistoryListAct.class));
        // The measuring screen the measure hub opens for a framed meter (here a paired P1), measuring once.
        ble.bp.BpService bpn = Robolectric.buildService(ble.bp.BpService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new android.content.ComponentName(app(), ble.bp.BpService.class), bpn.onBind(null));
        new stubs.devices.FramedBpMeter("P1001", "00:11:22:33:44:99").cuff(132, 86, 75);
        ble.DevManager.setBpMac("00:11:22:33:44:99");
        com.evmelor.portal.app.Cache.create().put(ble.DevManager.BP, "P1001");
        Activity bpnClm = open(new Intent(app(), com.user.activity.clm.BpnAct.class).putExtra("title", "血压测量"));
        bpnClm.findViewById(R.id.status).performClick();
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        shoot(bpnClm);

        // The other assessments' menu and its stroke wizard (each choice takes its first answer),
        // atrial fibrillation ticked on the last step, the result kept.
        menu = open(new Intent(app(), com.user.activity.service.OtherAct.class));
        menu.findViewById(R.id.title1).performClick();
        step = open(shadowOf(menu).getNextStartedActivity());
        step = walk(step, com.user.activity.service.risk1.Select7Act.class, new String[][]{{"70"}, {}, {"150"}, {}, {}, {}});
        ((android.widget.CheckBox) step.findViewById(R.id.check2)).setChecked(true);
        step.findViewById(R.id.toNext).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        open(shadowOf(step).getNextStartedActivity());
        // The first risk menu, its atrial-fibrillation menu and the ten-year heart failure with AF
        // wizard (each choice takes its first answer), the result kept; the list of all the
        // assessments and that row's history.
        menu = open(new Intent(app(), com.user.activity.service.RiskAssessFirstAct.class));
        menu.findViewById(R.id.fangchan).performClick();
        menu = open(shadowOf(menu).getNextStartedActivity());
        menu.findViewById(R.id.title1).performClick();
        step = open(shadowOf(menu).getNextStartedActivity());
        step = walk(step, com.user.activity.service.riskb.Select6Act.class, new String[][]{{"70"}, {"170", "78"}, {}, {}, {}, {}});
        com.user.activity.service.RiskAssessmentAct list = (com.user.activity.service.RiskAssessmentAct) open(
                new Intent(app(), com.user.activity.service.RiskAssessmentAct.class));
        list.adapter.getView(15, null, list.findViewById(android.R.id.list)).findViewById(R.id.risk_history).performClick();
        follow(list);
        // An ECG measurement with the paired T4 recorder, as the measure tab's ECG card opens it
        // (MainActivity has initialised the SDK); pictures while measuring and once saved.
        com.evmelor.ecg.sdk.util.EcgSdk sdk = com.evmelor.ecg.sdk.util.EcgSdk.getInstance();
        sdk.init(app());
        new stubs.devices.EcgRecorder("T40001", "00:11:22:33:44:77", 72);
        com.evmelor.portal.app.Cache.create().put(ble.DevManager.ECG, "T40001");
        ble.DevManager.setEcgMac("00:11:22:33:44:77");
        sdk.setSn(ble.DevManager.getECGDevName());
        sdk.setMac(ble.DevManager.getEcgMac());
        Activity ecg = open(new Intent(app(), com.evmelor.portal.ui.activity.ecg.EcgActivity.class).putExtra("title", "心电单次测量"));
        android.widget.TextView status = ecg.findViewById(R.id.status);
        for (int i = 0; i < 900 && !status.getText().toString().equals(ecg.getString(R.string.ecg_saved)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(3);
            if (i == 150) {
                shoot(ecg);
            }
        }
        shoot(ecg);
        // The member's bound devices (a BP meter, a Wi-Fi meter, a watch with its safe island and a
        // reported position): each row's settings, the BP meter's setting rows, the scanner, and
        // the position screen, which nothing in the app opens.
        stubs.server.Store devices = Servers.health().store;
        for (String[] d : new String[][]{{"SN113", "HM113A", "d1"}, {"SN116", "HM116W", "d2"}, {"SN305", "HM305A1", "d3"}}) {
            devices.add("device", "deviceNo", testing.Net.rec("deviceSerial", d[0], "deviceType", d[1], "deviceDesc", d[1],
                    "deviceNo", d[2], "deviceIndex", "0", "memberNo", "m1"));
        }
        devices.add("island", "deviceNo", testing.Net.rec("deviceNo", "d3", "address", "西湖", "safeIslandLatitude", "30.25",
                "safeIslandLongitude", "120.15", "safeIslandVerifyRadius", "1500", "settingSafeIslandFlag", "1"));
        devices.add("position", "id", testing.Net.rec("deviceNo", "d3", "latitude", "30.25", "longitude", "120.15", "address", "西湖"));
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
        // The 24-hour schedule screen binds the service of the framed meters' schedule.
        ble.service.BpService schedule = Robolectric.buildService(ble.service.BpService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), ble.service.BpService.class),
                new android.content.ComponentName(app(), ble.service.BpService.class), schedule.onBind(null));
        Activity deviceList = open(new Intent(app(), com.user.activity.info.device.DeviceBindListAct.class));
        android.widget.ListView deviceRows = deviceList.findViewById(android.R.id.list);
        for (int i = 0; i < deviceRows.getAdapter().getCount(); i++) {
            deviceRows.getAdapter().getView(i, null, deviceRows).findViewById(R.id.weilan).performClick();
            Activity deviceSettings = open(shadowOf(deviceList).getNextStartedActivity());
            if (deviceSettings instanceof com.user.activity.info.device.DeviceConfigAct) {
                for (int row : new int[]{R.id.medic, R.id.pres_conf, R.id.pressure}) {
                    deviceSettings.findViewById(row).performClick();
                    follow(deviceSettings);
                }
            }
        }
        deviceList.findViewById(R.id.qr_code).performClick();
        follow(deviceList);
        open(new Intent(app(), com.user.activity.service.FixedPositionAct.class));
        // The portal user's ECG reports: the list (the cloud user looked up), a measurement
        // from its measure button with the paired recorder, its upload, the list again and the report.
        com.evmelor.portal.Configs.setUserNo("p1");
        new stubs.devices.EcgRecorder("T40002", "00:11:22:33:44:78", 80);
        com.evmelor.portal.app.Cache.create().put(ble.DevManager.ECG, "T40002");
        ble.DevManager.setEcgMac("00:11:22:33:44:78");
        Activity reports = open(new Intent(app(), com.evmelor.portal.ui.activity.ecg.EcgListAct.class));
        reports.findViewById(R.id.clm).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult measure = shadowOf(reports).getNextStartedActivityForResult();
        // The same start, taken off Robolectric's other list too.
        Activity measuring = open(shadowOf(reports).getNextStartedActivity());
        status = measuring.findViewById(R.id.status);
        for (int i = 0; i < 900 && !status.getText().toString().equals(ecg.getString(R.string.ecg_saved)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(3);
        }
        testing.Net.upload();
        for (int i = 0; i < 200 && !com.bean.EcgBeanT.findAll(com.bean.EcgBeanT.class).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(reports).receiveResult(measure.intent, Activity.RESULT_OK, null);
        settle();
        shoot(reports);
        ((android.widget.ListView) ((android.view.ViewGroup) reports.findViewById(android.R.id.list)).getChildAt(0)).performItemClick(null, 0, 0);
        follow(reports);
        // The ECG measuring screens of the two older engines, each with its paired recorder
        // stand-in: the ring is tapped to connect, then to record a segment, and the screen is shot
        // while it records; each start of the engine's service goes to its one instance, which is
        // ended (and its link closed) as the user leaves.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        Object[][] engines = {{"BD0001", "00:11:22:33:44:71", ble.service.EcgService.class, com.user.activity.clm.EcgAct.class},
                {"H0002", "00:11:22:33:44:72", com.telbelix.ble.EcgService.class, com.user.activity.clm.EcgOldAct.class}};
        for (Object[] engine : engines) {
            new stubs.devices.OldEcgRecorder((String) engine[0], (String) engine[1]);
            ble.DevManager.setEcgMac((String) engine[1]);
            com.evmelor.portal.app.Cache.create().put(ble.DevManager.ECG, (String) engine[0]);
            @SuppressWarnings("unchecked")
            android.app.Service service = Robolectric.buildService((Class<android.app.Service>) engine[2]).create().get();
            Activity screen = open(new Intent(app(), (Class<?>) engine[3]).putExtra("title", com.user.activity.clm.EcgAct.TAG));
            for (int i = 0; i < 20; i++) {
                if (i % 10 == 0) {
                    screen.findViewById(R.id.measure).performClick();
                }
                for (Intent in; (in = shadowOf(app()).getNextStartedService()) != null; ) {
                    if (in.getComponent().getClassName().equals(service.getClass().getName())) {
                        service.onStartCommand(in, 0, 1);
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                Thread.sleep(10);
            }
            shoot(screen);
            service.onDestroy();
        }
        // The personal centre (nothing in the app opens it): a gallery photo cropped
        // square and uploaded, the screen opened again showing it from the portal, then logout.
        com.evmelor.portal.Configs.setUserNo("p1");
        Intent centre = new Intent(app(), com.evmelor.portal.ui.activity.PersonInfoActivity.class);
        org.robolectric.shadows.ShadowToast.reset();
        com.evmelor.portal.ui.activity.PersonInfoTest.pick((com.evmelor.portal.ui.activity.PersonInfoActivity) open(centre));
        System.out.println(testing.Net.toast()); // the upload's answer
        Activity me = open(centre);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the photo's delivery
        shoot(me);
        me.findViewById(com.evmelor.portal.R.id.quit).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        open(StartTest.next(me));
    }

    /**
     * The app from the manifest's launcher. The first start's guide, whose third page
     * opens the login; the permissions it asks for granted; the member signs in on the login page,
     * whose answer links into the tabs. The measure button sends the uncertified member to the
     * not-certified page, whose link opens the certification; once the portal has certified the
     * member it opens the measure hub and each card's screen. Then each tab and each link of its
     * page, handed to the tab's own WebViewClient, with the screen it opens.
     */
    void startFromLauncher() throws Exception {
        Servers.portal().store.add("member", "memberBid", testing.Net.rec("memberBid", "p1", "cellphone", "13800000000",
                "password", "123456", "name", "张三", "certNo", "110101199001011234", "status", "1",
                "dataSwitchUserId", "m1", "dataServerMemberBid", "s1"));
        Servers.health().store.add("profile", "userNo", testing.Net.rec("userNo", "m1", "name", "张三"));
        Activity start = open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        android.support.v4.view.ViewPager guide = (android.support.v4.view.ViewPager)
                ((android.view.ViewGroup) ((android.view.ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 1; i < 3; i++) {
            guide.setCurrentItem(i, false);
            settle();
            shoot(start);
        }
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) {
                guide.getChildAt(i).performClick();
            }
        }
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.BLUETOOTH);
        Activity login = open(StartTest.next(start));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the logo
        shoot(login);
        android.webkit.WebView page = StartTest.web(login.findViewById(R.id.container));
        Intent deep = StartTest.tap(login, page, StartTest.hrefs(page.getUrl() + "?cellphone=13800000000&password=123456").get(0));
        Activity main = open(deep.setComponent(deep.resolveActivity(app().getPackageManager())));
        main.findViewById(R.id.rl_measure).performClick();
        settle();
        Activity notCertified = open(StartTest.next(main));
        page = StartTest.web(notCertified.findViewById(R.id.container));
        open(StartTest.tap(notCertified, page, StartTest.hrefs(page.getUrl()).get(0)));
        Servers.portal().store.update("member", "memberBid", "p1", testing.Net.rec("status", "0"));
        main.findViewById(R.id.rl_measure).performClick();
        settle();
        main.findViewById(R.id.rl_measure).performClick();
        Activity hub = open(StartTest.next(main));
        for (int card : new int[]{R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.note}) {
            hub.findViewById(card).performClick();
            open(StartTest.next(hub));
        }
        int[] tabs = {R.id.rl_home, R.id.rl_service, R.id.rl_info, R.id.rl_mine};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            shoot(main);
            page = StartTest.web(((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentByTag("fragment" + i).getView());
            for (String link : StartTest.hrefs(page.getUrl())) {
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, java.net.URI.create(page.getUrl()).resolve(link).toString());
                settle();
                Intent next = StartTest.next(main);
                if (next != null) {
                    open(next);
                }
            }
        }
        // The blocks below seed the member's own profile, and follow only what they start.
        Servers.health().store.delete("profile", "userNo", "m1");
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent record(Class<?> screen, String type, String val, String remarks) {
        BioBean b = new BioBean();
        b.setCheckType(type);
        b.setVal(val);
        b.setRemarks(remarks);
        b.setTakeTime("2026-12-01 08:30:00");
        return new Intent(app(), screen).putExtra("value", b);
    }

    /** Starts the screen the intent names, waits for it to settle and writes its picture. */
    Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        shoot(a);
        return a;
    }

    /** Opens, one after another, what the screen started; false if it started nothing. */
    boolean follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        boolean any = next != null;
        while (next != null) {
            from = open(next);
            next = shadowOf(from).getNextStartedActivity();
        }
        return any;
    }

    /**
     * Answers each risk wizard step in turn (the numbers typed, or the first choice when none),
     * keeps the result on the last step, of class last, and gives the screen that follows.
     */
    Activity walk(Activity step, Class<?> last, String[][] answers) throws Exception {
        for (String[] answer : answers) {
            int[] ids = {R.id.value0, R.id.value1};
            for (int i = 0; i < answer.length; i++) {
                ((android.widget.EditText) step.findViewById(ids[i])).setText(answer[i]);
            }
            if (answer.length == 0) {
                ((android.widget.RadioButton) step.findViewById(R.id.radio0)).setChecked(true);
            }
            step.findViewById(R.id.toNext).performClick();
            if (last.isInstance(step)) {
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
                settle();
            }
            step = open(shadowOf(step).getNextStartedActivity());
        }
        return step;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void shoot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360 * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640 * 2, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = String.format("%02d-%s.png", ++count, a.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(DIR, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + " : " + a.getTitle());
    }
}
