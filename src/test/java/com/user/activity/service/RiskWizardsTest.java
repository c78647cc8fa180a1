/*
 * Wizard steps are separate activities: pressing toNext on a valid step finishes it and starts the
 * next one, and next() builds that started activity with its intent. start, answer and submit
 * chain these moves, while fill types numbers or picks a radio answer, and dialog presses a button
 * found by its label. A result kept on submit lands in the stub store's "fxpg" table, which kept()
 * reads for member m1. The last test seeds that table directly and pages through the history list,
 * then opens a result and its sport screen.
 */
package com.user.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.server.Servers;
import testing.Net;

/** The hypertension, heart-attack and coronary wizards, their results and the history. */
@RunWith(RobolectricTestRunner.class)
public class RiskWizardsTest {

    @Before
    public void setUp() {
        // Starts the stub network and sets member m1 before each test, so kept() and the seeded
        // history rows match the member the screens ask for.
        Net.start();
        Configs.setMemberNo("m1");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the decor view, so any view in the activity's window can be read.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens what the screen started last. */
    static Activity next(Activity from) {
        // Robolectric removes the intent it returns here, so each started activity can be opened
        // once. If nothing was started, i is null and the next line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // Building with the same intent hands the new step the extras the previous step put in
            // it. setup() runs create, start and resume.
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Opens the wizard the menu row starts. */
    static Activity start(Class<? extends Activity> menu, int row) {
        Activity m = Robolectric.buildActivity(menu).setup().get();
        // The menu row starts the wizard, and next() opens it.
        m.findViewById(row).performClick();
        return next(m);
    }

    /** Types the numbers, or picks the answer named, on the step shown. */
    static void fill(Activity step, String... answer) {
        // An empty answer leaves the step as it is. One test fills a step by hand and then passes
        // a() to move on.
        if (answer.length == 0) {
            return;
        }
        // Number steps have value0. A second answer goes to value1, as in height and weight.
        if (step.findViewById(R.id.value0) != null) {
            ((EditText) step.findViewById(R.id.value0)).setText(answer[0]);
            if (answer.length > 1) {
                ((EditText) step.findViewById(R.id.value1)).setText(answer[1]);
            }
        } else {
            // Radio steps: if radio0's label matches, it is ticked. Any other text ticks radio1.
            RadioButton r0 = step.findViewById(R.id.radio0);
            (r0.getText().toString().equals(answer[0]) ? r0 : (RadioButton) step.findViewById(R.id.radio1)).setChecked(true);
        }
    }

    /** Answers each step in turn, one String[] a step, and gives the step after the last. */
    static Activity answer(Activity step, String[]... answers) {
        for (String[] a : answers) {
            fill(step, a);
            step.findViewById(R.id.toNext).performClick();
            // A finishing step means the wizard accepted the answer. A rejected step stays open,
            // and the assertion fails there.
            assertTrue(step.isFinishing());
            step = next(step);
        }
        return step;
    }

    /**
     * Varargs wrapper, so each step's answers read as one argument to answer().
     */
    static String[] a(String... answer) {
        return answer;
    }

    static void dialog(String button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Tries the positive, negative and neutral buttons in that order and clicks the first one
        // whose label matches.
        for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button view = d.getButton(b);
            if (view != null && button.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        // Fails when no button carries that label.
        throw new AssertionError("no button " + button);
    }

    /** Submits the final step, keeping the result ("是") or not, and opens the result screen. */
    static FxpgResultAct submit(Activity last, String keep) {
        // Checks that this is really the final step, whose button reads "提交".
        assertEquals("提交", text(last, R.id.toNext));
        // The last question in these wizards is a yes/no step answered "是". Afterwards the keep
        // dialog asks whether to store the result.
        fill(last, "是");
        last.findViewById(R.id.toNext).performClick();
        dialog(keep);
        // peek leaves the intent for next() to take.
        Net.await(() -> shadowOf(last).peekNextStartedActivity() != null);
        return (FxpgResultAct) next(last);
    }

    static List<JsonObject> kept() {
        // Only rows of member m1, so the other member's seeded row in the history test is never
        // counted.
        return Servers.health().store.find("fxpg", "userNo", "m1");
    }

    @Test
    public void fourYearHypertensionWizardGoesBackAndForthAndKeepsItsResult() {
        Activity step = start(HighbloodPressureAct.class, R.id.title2);
        assertEquals("4年高血压风险评估", text(step, R.id.subTitle));
        step = answer(step, a("50"), a("男"));
        assertEquals("3.身高和体重", text(step, R.id.tip));
        // Back (the button before toNext) to the sex step, which still shows its answer.
        ((ViewGroup) step.findViewById(R.id.toNext).getParent()).getChildAt(0).performClick();
        step = next(step);
        // The previous step is step 2 of 7. Its radio shows the sex given before, so step state
        // survives going back.
        assertEquals("2/7", text(step, R.id.tip0));
        assertTrue(((RadioButton) step.findViewById(R.id.radio0)).isChecked());
        // Answers resume from the sex step, so every later step is answered again.
        step = answer(step, a("男"), a("170", "65"), a("130"), a("85"), a("否"));
        FxpgResultAct result = submit(step, "是");
        assertEquals("4年高血压风险 26%，高危", text(result, R.id.risk));
        // The "saved" mark shows only when the result was kept.
        assertEquals(View.VISIBLE, result.findViewById(R.id.saved).getVisibility());
        assertEquals("4年高血压风险 26%，高危", kept().get(0).get("riskEvaluation").getAsString());
    }

    @Test
    public void twoYearCoronaryWizardAsksAboutDrinkingAndKeepsNothingUnasked() {
        Activity step = start(CoronaryHeartDiseaseAct.class, R.id.title);
        step = answer(step, a("55"), a("男"), a("175", "90"), a("150"), a("95"), a("6.5"), a("1.0"), a("是"));
        // On this step, "是" reveals the drinking fields. Each of the two text views opens a list
        // dialog, and clickOnItem picks rows 0 and 7 from those lists.
        fill(step, "是");
        step.findViewById(R.id.textView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        step.findViewById(R.id.textView1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        ((EditText) step.findViewById(R.id.drink_count)).setText("2");
        // a() submits the hand-filled drinking step as it is, then "否" answers the following step.
        step = answer(step, a(), a("否"));
        FxpgResultAct result = submit(step, "否");
        assertEquals("2年冠心病风险 14%，高危", text(result, R.id.risk));
        assertEquals(View.GONE, result.findViewById(R.id.saved).getVisibility());
        // Choosing "否" in the keep dialog leaves the fxpg table empty.
        assertTrue(kept().isEmpty());
    }

    @Test
    public void tenYearCoronaryWizardReachesItsResult() {
        Activity step = start(CoronaryHeartDiseaseAct.class, R.id.title1);
        step = answer(step, a("62"), a("女"), a("160", "55"), a("118"), a("76"), a("5.0"), a("1.6"), a("否"), a("否"));
        FxpgResultAct result = submit(step, "否");
        assertEquals("10年冠心病风险 5%，低危", text(result, R.id.risk));
    }

    @Test
    public void repeatHeartAttackWizardAsksAboutDiabetesLast() {
        Activity step = start(MyocardialInfarctionAct.class, R.id.title1);
        assertEquals("2年再发心梗风险评估", text(step, R.id.subTitle));
        step = answer(step, a("45"), a("男"), a("180", "75"), a("125"), a("82"), a("5.5"), a("1.2"), a("是"));
        assertEquals("9.是否患糖尿病", text(step, R.id.tip));
        // Pressing toNext with no radio chosen only toasts. submit then answers "是" and continues.
        step.findViewById(R.id.toNext).performClick();
        assertEquals("请选择是否患糖尿病", Net.toast());
        FxpgResultAct result = submit(step, "否");
        assertEquals("2年再发心梗风险 7%，高危", text(result, R.id.risk));
    }

    @Test
    public void aStepLeftUnansweredOrOutOfRangeStaysWithItsMessage() {
        Activity step = start(HighbloodPressureAct.class, R.id.title);
        // An empty age toasts one message and an out-of-range age another. Neither finishes the
        // step or starts one.
        step.findViewById(R.id.toNext).performClick();
        assertEquals("请输入年龄", Net.toast());
        fill(step, "300");
        step.findViewById(R.id.toNext).performClick();
        assertEquals("请输入正确的年龄", Net.toast());
        assertFalse(step.isFinishing());
        assertNull(shadowOf(step).getNextStartedActivity());
        // A valid age moves on, and the sex step then refuses to advance with nothing chosen.
        step = answer(step, a("40"));
        step.findViewById(R.id.toNext).performClick();
        assertEquals("请选择性别", Net.toast());
        assertFalse(step.isFinishing());
    }

    @Test
    public void historyPagesTheKeptResultsAndOpensOne() {
        // Eleven rows for m1, one more than the first page of ten. The taskTime day is i % 9 + 1,
        // always a single digit, so every date stays well formed: for example, i = 9 gives day 1.
        for (int i = 1; i <= 11; i++) {
            Servers.health().store.add("fxpg", "id", Net.rec("userNo", "m1", "riskEvaluation", "评估" + i,
                    "taskTime", "2026-12-0" + (i % 9 + 1), "attentions", "建议" + i, "exerciseMode", "快走|慢跑",
                    "exerciseLength", "30分钟,20分钟", "exerciseAmount", "300", "exerciseFrequency", "每周5次",
                    "exerciseIntensity", "中等强度"));
        }
        // A row of another member, which must never reach the list.
        Servers.health().store.add("fxpg", "id", Net.rec("userNo", "m2", "riskEvaluation", "别人的"));
        FxpgHistoryListAct a = Robolectric.buildActivity(FxpgHistoryListAct.class).setup().get();
        ViewGroup pull = a.findViewById(android.R.id.list);
        // The list sits inside a pull container, so touches go to the container and reading goes
        // to its first child.
        ListView list = (ListView) pull.getChildAt(0);
        Net.await(() -> list.getAdapter().getCount() == 10);
        assertEquals("评估11", text(list.getAdapter().getView(0, null, list), R.id.doctor));
        // A drag up at the end of the list loads the next page.
        list.setSelection(9);
        // Once the list cannot scroll further down, it is at its end, where the container reacts
        // to a drag.
        Net.await(() -> !list.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        // A press at y = 400 released at y = 100 on the same x is a 300-pixel upward drag, which
        // asks for the next page.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
        Net.await(() -> list.getAdapter().getCount() == 11);
        assertEquals("评估1", text(list.getAdapter().getView(10, null, list), R.id.doctor));

        // Position 1 of the loaded list holds "评估10".
        list.performItemClick(null, 1, 1);
        FxpgResultAct result = (FxpgResultAct) next(a);
        assertEquals("评估10", text(result, R.id.risk));
        assertEquals("建议10", text(result, R.id.advice));
        // A result opened from history has no "saved" mark.
        assertEquals(View.GONE, result.findViewById(R.id.saved).getVisibility());
        result.findViewById(R.id.sport).performClick();
        FxpgSportAct sport = (FxpgSportAct) next(result);
        // The two modes in "快走|慢跑" become two rows, and the amount 300 is shown with the unit
        // appended.
        assertEquals(2, sport.adapter.getCount());
        assertEquals("300千卡", text(sport, R.id.kaluli));
    }
}
