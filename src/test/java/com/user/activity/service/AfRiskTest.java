/*
 * Drives the atrial-fibrillation risk wizards and the risk menus under Robolectric. Each wizard is
 * answered step by step through helpers shared with RiskWizardsTest and OtherRiskTest, and the
 * test checks the computed result text. Every test starts from setUp, which calls Net.start and
 * sets member m1, the member that the records from keepTwo and the wizards' kept results are filed
 * under. The list and first-menu tests seed server records with keepTwo and use rows to wait for
 * the history screens to fill, so the expected history counts depend on those two records.
 */
package com.user.activity.service;

import static com.user.activity.service.OtherRiskTest.tickAndSubmit;
import static com.user.activity.service.RiskWizardsTest.a;
import static com.user.activity.service.RiskWizardsTest.answer;
import static com.user.activity.service.RiskWizardsTest.kept;
import static com.user.activity.service.RiskWizardsTest.next;
import static com.user.activity.service.RiskWizardsTest.start;
import static com.user.activity.service.RiskWizardsTest.submit;
import static com.user.activity.service.RiskWizardsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;

import stubs.server.Servers;
import testing.Net;

/** The atrial-fibrillation menu's wizards, each answered to its computed result, and the risk hubs. */
@RunWith(RobolectricTestRunner.class)
public class AfRiskTest {

    @Before
    public void setUp() {
        Net.start();
        // The member number m1 matches the userNo of the records keepTwo stores, so the history
        // screens list those records as this member's.
        Configs.setMemberNo("m1");
    }

    /** Two kept results: a ten-year heart failure with AF one (row 15) and a one-year hypertension one (row 3). */
    static void keepTwo() {
        // Each record goes into the fxpg store keyed by id, and its riskEvaluation text is what a
        // history row shows in R.id.doctor.
        Servers.health().store.add("fxpg", "id", Net.rec("userNo", "m1", "riskEvaluation", "房颤心衰", "tag", "15"));
        Servers.health().store.add("fxpg", "id", Net.rec("userNo", "m1", "riskEvaluation", "高血压", "tag", "3"));
    }

    /** The history screen's rows, once it shows count of them. */
    static ListView rows(Activity history, int count) {
        // The history screen's android.R.id.list is a container whose first child is the real
        // ListView, which is why getChildAt(0) is cast.
        ListView list = (ListView) ((ViewGroup) history.findViewById(android.R.id.list)).getChildAt(0);
        // The rows are only trusted once the adapter reports exactly count entries, so callers get
        // a list that has finished loading.
        Net.await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void strokeWithAfShortPathSkipsStepsSixAndSeven() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title2);
        assertEquals("5年房颤卒中风险评估", text(step, R.id.subTitle));
        // After five answers the tip reads 6/6, the final step, and the fourth box is hidden on
        // it.
        step = answer(step, a("72"), a("女"), a("150"), a("是"), a("否"));
        assertEquals("6/6", text(step, R.id.tip0));
        assertEquals("\t短暂性脑缺血", text(step, R.id.check1));
        assertEquals(View.INVISIBLE, step.findViewById(R.id.check3).getVisibility());
        FxpgResultAct result = tickAndSubmit(step, R.id.check0);
        assertEquals("5年房颤卒中风险 32%，高危", text(result, R.id.risk));
    }

    @Test
    public void strokeOrDeathWithAfTakesTheWholePath() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title3);
        assertEquals("5年房颤卒中及死亡风险评估", text(step, R.id.subTitle));
        // Seven answers lead to 8/8, two steps more than the stroke-only wizard, because this
        // wizard takes the whole path.
        step = answer(step, a("72"), a("男"), a("170"), a("否"), a("是"), a("否"), a("否"));
        assertEquals("8/8", text(step, R.id.tip0));
        assertEquals("\t充血性心力衰竭", text(step, R.id.check1));
        FxpgResultAct result = tickAndSubmit(step, R.id.check1);
        assertEquals("5年房颤卒中及死亡风险 37%，高危", text(result, R.id.risk));
    }

    @Test
    public void tenYearAfWizardReachesItsResult() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title4);
        // The third answer passes two values to one step, as a("170", "95") fills both of its
        // fields.
        step = answer(step, a("60"), a("男"), a("170", "95"), a("165"), a("210"), a("否"), a("否"), a("否"));
        assertEquals("9.是否启动降压药物治疗", text(step, R.id.tip));
        // The ninth step is answered by submit rather than tickAndSubmit, and the screen it
        // returns carries the risk text.
        assertEquals("10年房颤风险 22%，高危", text(submit(step, "否"), R.id.risk));
    }

    @Test
    public void fourYearHeartFailureWizardShowsTheFifthBox() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title);
        step = answer(step, a("70"), a("女"), a("160", "70"), a("150"), a("85"), a("2.2"), a("否"));
        // Unlike the stroke wizard, where check3 is hidden, this step shows a fifth box, check4,
        // and ticking it still gives the low-risk result.
        assertEquals(View.VISIBLE, step.findViewById(R.id.check4).getVisibility());
        FxpgResultAct result = tickAndSubmit(step, R.id.check4);
        assertEquals("4年心衰风险 5%，低危", text(result, R.id.risk));
    }

    @Test
    public void tenYearAfHeartFailureWizardSubmitsFromItsSixthStep() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title1);
        assertEquals("10年房颤心衰风险评估", text(step, R.id.subTitle));
        step = answer(step, a("70"), a("170", "78"), a("否"), a("否"), a("是"));
        assertEquals("6/6", text(step, R.id.tip0));
        FxpgResultAct result = submit(step, "是");
        assertEquals("10年房颤心衰风险 34%，高危", text(result, R.id.risk));
        // The kept result's tag 15 is the same value keepTwo uses for its heart failure with AF
        // record.
        assertEquals(15, kept().get(0).get("tag").getAsInt());
    }

    @Test
    public void eachRowOfTheListStartsItsWizardAfreshAndOpensItsOwnHistory() throws Exception {
        keepTwo();
        RiskAssessmentAct list = Robolectric.buildActivity(RiskAssessmentAct.class).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        // pkg and type run parallel to the 16 list rows, and a package reused for several rows is
        // told apart only by the type extra. For example, rows 3, 4 and 5 all open risk2, with
        // types 1, 2 and 4.
        String[] pkg = {"risk", "risk1", "risk3", "risk2", "risk2", "risk2", "risk4", "risk5", "risk6", "risk6", "risk7",
                "risk7", "risk8", "risk9", "riska", "riskb"};
        int[] type = {0, 0, 0, 1, 2, 4, 0, 0, 1, 2, 1, 2, 0, 0, 0, 0};
        assertEquals(16, list.adapter.getCount());
        for (int i = 0; i < 16; i++) {
            // Each package's SelectBaseAct holds a public static fxpg0. Its value is read before
            // the click so the test can show that starting a wizard replaces it with a new object.
            Field bean = Class.forName("com.user.activity.service." + pkg[i] + ".SelectBaseAct").getField("fxpg0");
            Object before = bean.get(null);
            list.adapter.getView(i, null, lv).findViewById(R.id.risk_lvl).performClick();
            Activity step = next(list);
            assertEquals("com.user.activity.service." + pkg[i] + ".Select1Act", step.getClass().getName());
            assertEquals(type[i], step.getIntent().getIntExtra("type", 0));
            // assertNotSame compares identity, so reusing the same object, even with cleared
            // fields, would fail.
            assertNotSame(before, bean.get(null));
        }
        // Row 15's history button opens a history holding only one of the two records keepTwo
        // stored, the tag-15 one.
        list.adapter.getView(15, null, lv).findViewById(R.id.risk_history).performClick();
        // lv only serves as the parent argument to getView here.
        assertEquals("房颤心衰", text(rows(next(list), 1).getAdapter().getView(0, null, lv), R.id.doctor));
    }

    @Test
    public void firstMenuOpensTheFiveMenusAndTheWholeHistory() {
        keepTwo();
        RiskAssessFirstAct first = Robolectric.buildActivity(RiskAssessFirstAct.class).setup().get();
        // ids and menus are parallel arrays: each button must open the menu class at the same
        // index.
        int[] ids = {R.id.fangchan, R.id.gaoxue, R.id.guanxinb, R.id.xingeng, R.id.other};
        Class<?>[] menus = {AtrialFibrillationAct.class, HighbloodPressureAct.class, CoronaryHeartDiseaseAct.class,
                MyocardialInfarctionAct.class, OtherAct.class};
        for (int i = 0; i < ids.length; i++) {
            first.findViewById(ids[i]).performClick();
            assertEquals(menus[i], next(first).getClass());
        }
        // A RoboMenu lets the test build the options menu and pick the history item without a real
        // action bar. This history lists both keepTwo records.
        RoboMenu menu = new RoboMenu(first);
        first.onCreateOptionsMenu(menu);
        first.onOptionsItemSelected(menu.findItem(R.id.action_history));
        rows(next(first), 2);
    }
}
