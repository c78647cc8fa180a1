/*
 * Drives the four wizards reached from the OtherAct menu, reusing the RiskWizardsTest helpers to
 * open a menu row, answer one step per activity and submit the last one. Each test runs against
 * the stub servers as member m1 and reads the risk line from the FxpgResultAct that the submit
 * opens. The stroke and claudication wizards end on a check-box step rather than a yes/no step, so
 * tickAndSubmit handles that ending. The diabetes test presses the final button by hand to see the
 * missing-value toast first.
 */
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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Net;

/** The wizards of the "other" menu: cardiovascular, stroke, diabetes and claudication. */
@RunWith(RobolectricTestRunner.class)
public class OtherRiskTest {

    @Before
    public void setUp() {
        // Runs before each test, so every wizard sends its answers to the stub servers, and kept()
        // finds stored results under the same member number m1.
        Net.start();
        Configs.setMemberNo("m1");
    }

    /** Ticks the disease boxes given, which clears "none", then submits without keeping. */
    static FxpgResultAct tickAndSubmit(Activity last, int... boxes) {
        // The "none" box is expected to be ticked when the step opens. The later assertFalse then
        // proves that ticking any disease box clears it, so calling this with no boxes fails.
        CheckBox none = last.findViewById(R.id.check);
        assertEquals(true, none.isChecked());
        for (int box : boxes) {
            ((CheckBox) last.findViewById(box)).setChecked(true);
        }
        assertFalse(none.isChecked());
        last.findViewById(R.id.toNext).performClick();
        // Picks "否" in the keep dialog, the same choice as submit(step, "否").
        dialog("否");
        // The result screen starts only after the server answers, so wait with peek, which leaves
        // the intent in place for next() to take.
        Net.await(() -> shadowOf(last).peekNextStartedActivity() != null);
        return (FxpgResultAct) next(last);
    }

    @Test
    public void cardiovascularWizardAsksHeightAndWeightApartAndKeepsItsResult() {
        Activity step = start(OtherAct.class, R.id.title);
        assertEquals("10年缺血性心血管病", text(step, R.id.subTitle));
        // Seven answers take the wizard through steps 1 to 7. Step 8, the diabetes question, is
        // answered "是" by submit itself.
        step = answer(step, a("55"), a("男"), a("170"), a("80"), a("150"), a("6.0"), a("是"));
        assertEquals("8.是否同时患有糖尿病", text(step, R.id.tip));
        FxpgResultAct result = submit(step, "是");
        assertEquals("10年缺血性心血管病风险 13%，中危", text(result, R.id.risk));
        assertEquals("10年缺血性心血管病风险 13%，中危", kept().get(0).get("riskEvaluation").getAsString());
    }

    @Test
    public void strokeWizardCountsTheTickedDiseases() {
        Activity step = start(OtherAct.class, R.id.title1);
        // Six answered steps, then the check-box step with the "none" box.
        step = answer(step, a("70"), a("男"), a("150"), a("是"), a("否"), a("否"));
        FxpgResultAct result = tickAndSubmit(step, R.id.check1, R.id.check2);
        assertEquals("10年脑卒中风险 33%，高危", text(result, R.id.risk));
    }

    @Test
    public void diabetesWizardWantsTheTriglycerideBeforeSubmitting() {
        Activity step = start(OtherAct.class, R.id.title2);
        assertEquals("1.性别", text(step, R.id.tip));
        // a("160", "70") fills both number fields of one step. After the final "是" the wizard is
        // on the triglyceride step, still empty.
        step = answer(step, a("女"), a("160", "70"), a("128"), a("86"), a("否"), a("6.1"), a("1.4"), a("是"));
        step.findViewById(R.id.toNext).performClick();
        assertEquals("请填写血清甘油三酯", Net.toast());
        ((EditText) step.findViewById(R.id.value0)).setText("2.0");
        step.findViewById(R.id.toNext).performClick();
        dialog("否");
        // An effectively final copy, so the lambda below can read it.
        Activity last = step;
        Net.await(() -> shadowOf(last).peekNextStartedActivity() != null);
        assertEquals("8年糖尿病风险 18%，中危", text(next(last), R.id.risk));
    }

    @Test
    public void claudicationWizardCountsCigarettesOfSmokers() {
        Activity step = start(OtherAct.class, R.id.title3);
        step = answer(step, a("68"), a("男"), a("165"), a("95"), a("6.5"), a("是"), a("15"));
        // tip0 shows "position/total", so "8/8" confirms the check-box step is the last.
        assertEquals("8/8", text(step, R.id.tip0));
        FxpgResultAct result = tickAndSubmit(step, R.id.check0);
        assertEquals("4年跛行风险 7%，低危", text(result, R.id.risk));
    }
}
