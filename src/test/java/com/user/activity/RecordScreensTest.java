/*
 * Opens each record detail screen under Robolectric with a BioBean in the "value" extra, then
 * checks the value text, the labels and the level text and colour. It also checks that MainAct is
 * an empty window and that TestBioAct opens a screen matching the type it draws. Check types 29 to
 * 32 map to blood sugar, urine sugar, uric acid and cholesterol, and the last test uses that order
 * to index the expected screen.
 */
package com.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.user.activity.clm.BloodSugerAct;
import com.user.activity.clm.TestBioAct;
import com.user.activity.service.BloodSugerDetialAct;
import com.user.activity.service.CholesterolDetialAct;
import com.user.activity.service.NiaotangDetialAct;
import com.user.activity.service.UricAcidDetialAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The empty main window, the four record screens and the random record test screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    static BioBean bio(String type, String val, String remarks) {
        BioBean b = new BioBean();
        b.setCheckType(type);
        b.setVal(val);
        b.setRemarks(remarks);
        // A fixed time lets cl_time be compared exactly.
        b.setTakeTime("2026-12-01 08:30:00");
        return b;
    }

    static Activity show(Class<? extends Activity> screen, BioBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("value", bean);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void mainActIsAnEmptyWindow() {
        Activity a = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void bloodSugarShowsValueSlotAndLevelBySlot() {
        // The "mmol/L" suffix is dropped from the shown value; remarks "0" is the fasting slot,
        // where 7.2 rates high and shows in t_red.
        Activity a = show(BloodSugerDetialAct.class, bio("29", "7.2mmol/L", "0"));
        assertEquals("7.2", text(a, R.id.suger_value));
        assertEquals("空腹", text(a, R.id.cl_suger));
        assertEquals("2026-12-01 08:30:00", text(a, R.id.cl_time));
        assertEquals("血糖偏高", text(a, R.id.img_value));
        assertEquals(a.getColor(R.color.t_red), color(a, R.id.suger_value));
        // 7.2 after a meal (slot 2) is normal, 3.1 fasting is low.
        a = show(BloodSugerDetialAct.class, bio("29", "7.2", "2"));
        assertEquals("血糖正常", text(a, R.id.img_value));
        assertEquals(a.getColor(R.color.c_BP_green), color(a, R.id.suger_value));
        a = show(BloodSugerDetialAct.class, bio("29", "3.1", "0"));
        assertEquals("血糖偏低", text(a, R.id.img_value));
        assertEquals(a.getColor(R.color.suger_low), color(a, R.id.suger_value));
    }

    @Test
    public void urineSugarIsPositiveAbove555() {
        // 6.1 is above 5.55 and reads positive, while 5.5 reads negative.
        Activity a = show(NiaotangDetialAct.class, bio("30", "6.1mmol/L", null));
        assertEquals("6.1", text(a, R.id.suger_value));
        assertEquals("阳性", text(a, R.id.yingxing));
        a = show(NiaotangDetialAct.class, bio("30", "5.5", null));
        assertEquals("阴性", text(a, R.id.yingxing));
    }

    @Test
    public void uricAcidRatesAgainst149To416() {
        // The μmol/L suffix is dropped as well; 420 is above 416, 300 is inside the range and 120
        // is below 149.
        assertEquals("尿酸偏高", text(show(UricAcidDetialAct.class, bio("31", "420\u03bcmol/L", null)), R.id.img_value));
        assertEquals("尿酸正常", text(show(UricAcidDetialAct.class, bio("31", "300", null)), R.id.img_value));
        Activity a = show(UricAcidDetialAct.class, bio("31", "120", null));
        assertEquals("尿酸偏低", text(a, R.id.img_value));
        assertEquals("120", text(a, R.id.suger_value));
    }

    @Test
    public void cholesterolIsHighFrom518() {
        // 5.2 is past 5.18, so it rates high.
        assertEquals("偏高", text(show(CholesterolDetialAct.class, bio("32", "5.2mmol/L", null)), R.id.img_value));
        assertEquals("正常", text(show(CholesterolDetialAct.class, bio("32", "4.0", null)), R.id.img_value));
    }

    @Test
    public void recordWithoutValueLeavesScreenBlank() {
        // With an empty value the level text stays empty, but the title is still set.
        Activity a = show(CholesterolDetialAct.class, bio("32", "", null));
        assertEquals("", text(a, R.id.img_value));
        assertEquals("胆固醇结果", a.getTitle().toString());
    }

    @Test
    public void testBioOpensTheRecordScreenOfTheDrawnType() {
        Activity a = Robolectric.buildActivity(TestBioAct.class).setup().get();
        Intent next = null;
        while (next == null) { // a draw out of range opens nothing
            a.findViewById(R.id.clm).performClick();
            // Clicks until a screen is started.
            next = shadowOf(a).getNextStartedActivity();
        }
        BioBean bean = (BioBean) next.getSerializableExtra("value");
        assertNotNull(bean.getVal());
        Class<?>[] screens = {BloodSugerAct.class, NiaotangDetialAct.class, UricAcidDetialAct.class, CholesterolDetialAct.class};
        // checkType minus 29 indexes the array, so "31" expects UricAcidDetialAct; blood sugar
        // expects BloodSugerAct rather than its detail screen.
        assertEquals(screens[Integer.parseInt(bean.getCheckType()) - 29].getName(), next.getComponent().getClassName());
    }
}
