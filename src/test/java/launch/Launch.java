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
        // issue 6
        // issue 7
        // issue 8
        // issue 9
        // issue 10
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
