package com.user.activity.service;

import static com.user.activity.service.RiskWizardsTest.a;
import static com.user.activity.service.RiskWizardsTest.answer;
import static com.user.activity.service.RiskWizardsTest.dialog;
import static com.user.activity.service.RiskWizardsTest.kept;
import static com.user.activity.service.RiskWizardsTest.next;
import static com.user.activity.service.RiskWizardsTest.start;
import static com.user.activity.service.RiskWizardsTest.submit;
import static com.user.activity.service.RiskWizardsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Net;

/** The atrial-fibrillation menu's wizards, each answered to its computed result, and the risk hubs. */
@RunWith(RobolectricTestRunner.class)
public class AfRiskTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.setMemberNo("m1");
    }

    /** Ticks the disease boxes of the last step, submits and opens the result. */
    static FxpgResultAct tick(Activity last, String keep, int... boxes) {
        for (int b : boxes) {
            last.findViewById(b).performClick();
        }
        last.findViewById(R.id.toNext).performClick();
        dialog(keep);
        Net.await(() -> shadowOf(last).peekNextStartedActivity() != null);
        return (FxpgResultAct) next(last);
    }

    @Test
    public void strokeWithAfShortPathSkipsStepsSixAndSeven() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title2);
        assertEquals("5年房颤卒中风险评估", text(step, R.id.subTitle));
        step = answer(step, a("72"), a("女"), a("150"), a("是"), a("否"));
        assertEquals("6/6", text(step, R.id.tip0));
        assertEquals("\t短暂性脑缺血", text(step, R.id.check1));
        assertEquals(View.INVISIBLE, step.findViewById(R.id.check3).getVisibility());
        FxpgResultAct result = tick(step, "否", R.id.check0);
        assertEquals("5年房颤卒中风险 32%，高危", text(result, R.id.risk));
    }

    @Test
    public void strokeOrDeathWithAfTakesTheWholePath() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title3);
        assertEquals("5年房颤卒中及死亡风险评估", text(step, R.id.subTitle));
        step = answer(step, a("72"), a("男"), a("170"), a("否"), a("是"), a("否"), a("否"));
        assertEquals("8/8", text(step, R.id.tip0));
        assertEquals("\t充血性心力衰竭", text(step, R.id.check1));
        FxpgResultAct result = tick(step, "否", R.id.check1);
        assertEquals("5年房颤卒中及死亡风险 37%，高危", text(result, R.id.risk));
    }

    @Test
    public void tenYearAfWizardReachesItsResult() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title4);
        step = answer(step, a("60"), a("男"), a("170", "95"), a("165"), a("210"), a("否"), a("否"), a("否"));
        assertEquals("9.是否启动降压药物治疗", text(step, R.id.tip));
        assertEquals("10年房颤风险 22%，高危", text(submit(step, "否"), R.id.risk));
    }

    @Test
    public void fourYearHeartFailureWizardShowsTheFifthBox() {
        Activity step = start(AtrialFibrillationAct.class, R.id.title);
        step = answer(step, a("70"), a("女"), a("160", "70"), a("150"), a("85"), a("2.2"), a("否"));
        assertEquals(View.VISIBLE, step.findViewById(R.id.check4).getVisibility());
        FxpgResultAct result = tick(step, "否", R.id.check4);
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
        assertEquals(15, kept().get(0).get("tag").getAsInt());
    }
}
