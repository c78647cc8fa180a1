package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
        // issue 4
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
        // issue 5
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
        // issue 6: the history lists with one entry each; H0's row date opens its date editor.
        Servers.health().store.add("h0", "id", testing.Net.rec("userNo", "m1", "name", "高血压", "date", "2020-05-01"));
        Servers.health().store.add("h2", "id", testing.Net.rec("userNo", "m1", "operationName", "阑尾切除", "operationSiteCode", "腹部", "simpleDes", "顺利", "date", "2015-03-01"));
        Activity h0 = open(new Intent(app(), com.user.activity.info.history.H0Act.class).putExtra("title", "病史"));
        android.widget.ListView rows = h0.findViewById(android.R.id.list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.layoutTime).performClick();
        follow(h0);
        open(new Intent(app(), com.user.activity.info.history.H2Act.class).putExtra("title", "手术史"));
        // issue 7: the member's profile hub, the editors its rows open, the drinking summary.
        Servers.health().store.add("profile", "userNo", testing.Net.rec("userNo", "m1", "name", "张三", "sex", "1",
                "birthday", "19800102", "maritalStatus", "20"));
        Servers.health().store.add("life", "memberNo", testing.Net.rec("memberNo", "m1", "drinkFreqCode", "3", "alcoholType", "2"));
        Activity info = open(new Intent(app(), com.user.activity.info.InfomationAct.class));
        for (int row : new int[]{R.id.sex, R.id.birthday, R.id.marry, R.id.photo, R.id.drink, R.id.eat}) {
            info.findViewById(row).performClick();
            follow(info);
        }
        // issue 8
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
        // issue 9
        // The news screens, over an article, its collection by m1 and a category on the server.
        stubs.server.Store news = Servers.health().store;
        news.add("news", "consultingId", testing.Net.rec("consultingId", "n1", "consultingTitle", "控糖饮食", "consultingURL", "about:blank"));
        news.add("collection", "rid", testing.Net.rec("userNo", "m1", "consultingId", "n1"));
        news.add("category", "categoryId", testing.Net.rec("categoryId", "k1", "categoryName", "糖尿病"));
        Activity collection = open(new Intent(app(), com.user.activity.news.MyCollectionAct.class));
        ((android.widget.ListView) collection.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        follow(collection);
        open(new Intent(app(), com.user.activity.news.MyInterestAct.class));
        // issue 10
        Servers.health().store.add("heartRate", "id", testing.Net.rec("userNo", "m1", "takeTime", "2026-12-01 08:00:00", "heartRate", "72"));
        for (Class<?> c : new Class<?>[]{com.user.activity.service.MyDoctorAct.class, com.user.activity.service.HeartRateAct.class,
                com.user.activity.service.StepCounterAct.class, com.user.activity.service.MoreVideoAct.class,
                com.user.activity.info.AboutPackageAct.class, com.user.activity.info.AboutPackageListAct.class,
                com.user.activity.login.ServiceHospitalAct.class, com.user.activity.service.EditDataAct.class}) {
            open(new Intent(app(), c));
        }
        open(new Intent(app(), com.user.activity.service.AddDataAct.class).putExtra("title", com.user.activity.service.AddDataAct.T));
        // issue 18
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
        // issue 19
        // The ECG measuring screens of the two older engines, each with its paired recorder
        // stand-in: the ring is tapped to connect, then to record a segment, and the screen is shot
        // while it records; each start of the engine's service goes to its one instance.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        Object[][] engines = {{"BD0001", "00:11:22:33:44:71", ble.service.EcgService.class, com.user.activity.clm.EcgAct.class},
                {"H0002", "00:11:22:33:44:72", com.telbelix.ble.EcgService.class, com.user.activity.clm.EcgOldAct.class}};
        for (Object[] engine : engines) {
            new stubs.devices.EcgRecorder((String) engine[0], (String) engine[1]);
            ble.DevManager.setEcgMac((String) engine[1]);
            com.evmelor.portal.app.Cache.create().put(ble.DevManager.ECG, (String) engine[0]);
            @SuppressWarnings("unchecked")
            android.app.Service service = Robolectric.buildService((Class<android.app.Service>) engine[2]).create().get();
            Activity ecg = open(new Intent(app(), (Class<?>) engine[3]).putExtra("title", com.user.activity.clm.EcgAct.TAG));
            for (int i = 0; i < 20; i++) {
                if (i % 10 == 0) {
                    ecg.findViewById(R.id.measure).performClick();
                }
                for (Intent in; (in = shadowOf(app()).getNextStartedService()) != null; ) {
                    if (in.getComponent().getClassName().equals(service.getClass().getName())) {
                        service.onStartCommand(in, 0, 1);
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                Thread.sleep(10);
            }
            shoot(ecg);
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
