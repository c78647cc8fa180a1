/*
 * Tests the care-settings screens against the stub health server in Robolectric. setUp starts the
 * fake network, logs in u1 with member m1 and turns kPa off. Each test seeds server records with
 * store.add and rec(), then drives the screens with the helpers: open, type, save through the
 * action_save menu item, pick among XTextView options, and edit through EditEcgLengthAct. It waits
 * with Net.await and checks shown text, Net.toast(), Configs, and the server records kept for m1.
 * Results from child screens reach their parents only through shadow receiveResult calls.
 */
package com.user.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.Servers;
import testing.Net;

/** The care settings: app settings, reminders, family contacts, alarm limits and members. */
@RunWith(RobolectricTestRunner.class)
public class CareSettingsTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.login("u1");
        Configs.setMemberNo("m1");
        // Limits start out in mmHg; the blood-pressure test switches to kPa partway through.
        Configs.setKpa(false);
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static List<JsonObject> stored(String kind) {
        // Filters by m1, the member set in setUp, so records for other members are ignored.
        return Servers.health().store.find(kind, "memberNo", "m1");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void save(Activity a) {
        // Fires the save menu item as if the user had tapped it.
        shadowOf(a).clickMenuItem(R.id.action_save);
    }

    /** Opens an XTextView's options and taps the one with this text. */
    static void pick(Activity a, int id, String option) {
        View x = a.findViewById(id);
        // Tapping the inner text view opens the options; they are looked up inside this XTextView
        // only, so the same ids on other widgets never match.
        x.findViewById(R.id.x_text_view).performClick();
        ViewGroup options = x.findViewById(R.id.x_text_view_selects);
        for (int i = 0; i < options.getChildCount(); i++) {
            View o = options.getChildAt(i);
            // Children that are not TextViews are skipped; every option with matching text is
            // clicked.
            if (o instanceof TextView && option.equals(((TextView) o).getText().toString())) {
                o.performClick();
            }
        }
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the row, saves the edit screen it opens with the button checked, hands back its result. */
    static void edit(SettingAct s, int rowId, int button) {
        s.findViewById(rowId).performClick();
        // Consumes the started intent; it is passed both to the edit screen and to receiveResult
        // so SettingAct sees the reply to its own request.
        Intent i = shadowOf(s).getNextStartedActivity();
        EditEcgLengthAct e = open(EditEcgLengthAct.class, i);
        e.findViewById(button).performClick();
        save(e);
        // The result code and intent are set only once the screen is finishing, so reading them
        // any earlier would get nothing.
        Net.await(e::isFinishing);
        // Delivers the edit screen's result to SettingAct's onActivityResult, which updates the
        // shown value.
        shadowOf(s).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    @Test
    public void settingsAreKeptWhereTheCodeKeepsThemAndShowAgain() {
        // Seeded with flag "1", which the screen shows as yes; choosing rb2 turns it to no and the
        // server to "0".
        Servers.health().store.add("setting", "warringId", rec("memberNo", "m1", "sendMsgFlag", "1"));
        // Starts at 6 so the change to leng_rb3 is visible as 10min and as 10 in Configs.
        Configs.setEcglength(6);
        SettingAct s = open(SettingAct.class, new Intent());
        Net.await(() -> text(s, R.id.msg_value).equals("是"));
        edit(s, R.id.msg, com.evmelor.portal.R.id.rb2);
        Net.await(() -> text(s, R.id.msg_value).equals("否"));
        assertEquals("0", stored("setting").get(0).get("sendMsgFlag").getAsString());
        edit(s, R.id.warm, com.evmelor.portal.R.id.rb2);
        edit(s, R.id.length, R.id.leng_rb3);
        edit(s, R.id.unit, com.evmelor.portal.R.id.rb1);
        assertEquals("否", text(s, R.id.warm_value));
        assertEquals("10min", text(s, R.id.length_value));
        assertEquals("kPa", text(s, R.id.unit_value));
        // The ECG length lives in Configs as well as on screen.
        assertEquals(10, Configs.getEcglength());
    }

    @Test
    public void remindersAreListedAddedEditedAndSwitched() {
        // remindTime "0800" is shown as "08:00", with reclyType 0 giving the daily label.
        Servers.health().store.add("remind", "remindId", rec("memberNo", "m1", "reclyType", "0", "reclyTime", "1",
                "remindTime", "0800", "remindContent", "吃药"));
        RemindAct a = open(RemindAct.class, new Intent());
        ListView list = a.findViewById(android.R.id.list);
        Net.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("每天 08:00", row(list, 0, R.id.cycle));

        a.findViewById(R.id.add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        AddRemindAct r = open(AddRemindAct.class, add);
        pick(r, R.id.recly, "每周");
        pick(r, R.id.recly_value, "周三");
        r.findViewById(R.id.remind_time).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 7 minute 5 appears zero-padded as "07:05".
        d.updateTime(7, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(r, R.id.remark, "量血压");
        save(r);
        Net.await(r::isFinishing);
        // Only the result code matters; the list reloads from the server.
        shadowOf(a).receiveResult(add, shadowOf(r).getResultCode(), null);
        Net.await(() -> list.getAdapter().getCount() == 2);
        // The new reminder takes position 0 and the seeded one moves to position 1, which the next
        // click relies on.
        assertEquals("每周 周三 07:05", row(list, 0, R.id.cycle));

        // Position 1 is the seeded 08:00 reminder.
        list.performItemClick(null, 1, 1);
        EditRemindNoteAct n = open(EditRemindNoteAct.class, shadowOf(a).getNextStartedActivity());
        type(n, R.id.editText, "吃降压药");
        save(n);
        Net.await(n::isFinishing);
        // Found by its remindTime, so the check needs no list position.
        assertEquals("吃降压药", Servers.health().store.find("remind", "remindTime", "0800").get(0).get("remindContent").getAsString());

        // No setting was seeded in this test, so the one stored setting record after the tap
        // carries flag "1".
        a.findViewById(R.id.remind_switch).performClick();
        assertEquals("修改成功", Net.toast());
        assertEquals("1", stored("setting").get(0).get("sendMsgFlag").getAsString());
    }

    @Test
    public void familyContactsAreAddedAndEdited() {
        FamilyNumAct f = open(FamilyNumAct.class, new Intent());
        type(f, R.id.family_name, "张三");
        type(f, R.id.family_phone, "13800000001");
        // This option is stored on the server as priority "01".
        pick(f, R.id.family_priority, "高");
        pick(f, R.id.family_relation, "父亲");
        f.findViewById(R.id.add).performClick();
        ListView list = f.findViewById(android.R.id.list);
        Net.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("父亲", row(list, 0, R.id.relation));
        assertEquals("01", stored("family").get(0).get("priority").getAsString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.phone).performClick();
        // Kept so the result delivered later matches the request FamilyNumAct made.
        Intent i = shadowOf(f).getNextStartedActivity();
        EditFamilyNumAct e = open(EditFamilyNumAct.class, i);
        type(e, R.id.name, "1234");
        save(e);
        // A 4-digit number is refused with a toast and the screen stays open for the retry.
        assertEquals("手机号码格式不正确", Net.toast());
        type(e, R.id.name, "13900000002");
        save(e);
        Net.await(e::isFinishing);

        list.getAdapter().getView(0, null, list).findViewById(R.id.priority).performClick();
        EditFamilyYouxianAct y = open(EditFamilyYouxianAct.class, shadowOf(f).getNextStartedActivity());
        pick(y, R.id.editText, "低");
        save(y);
        Net.await(y::isFinishing);
        // One RESULT_OK makes FamilyNumAct reload, and the reloaded row shows both the phone and
        // the priority changes.
        shadowOf(f).receiveResult(i, Activity.RESULT_OK, null);
        Net.await(() -> row(list, 0, R.id.priority).equals("低"));
        assertEquals("13900000002", row(list, 0, R.id.phone));
    }

    static void drag(View wheel, int rows) {
        // rows × 40 dp converted to pixels: at density 1.0, 10 rows is 400 px, moving the pointer
        // from y 300 to −100.
        float y = 300, dy = rows * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp, with x fixed at 10.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - dy, 0));
    }

    @Test
    public void bloodPressureLimitsLoadOnTheWheelsAndSave() {
        Servers.health().store.add("bp", "warringId", rec("memberNo", "m1", "sbpLowerLimit", "100",
                "sbpUpperLimit", "150", "dbpLowerLimit", "70", "dbpUpperLimit", "95"));
        BloodRateAct b = open(BloodRateAct.class, new Intent());
        Net.await(() -> text(b, R.id.shr).equals("100-150mmHg"));
        // Opens the systolic wheels; dragging the second by 10 rows raises 150 to 160, one mmHg
        // per row.
        b.findViewById(R.id.shrs).performClick();
        drag(b.findViewById(R.id.second), 10);
        assertEquals("100-160mmHg", text(b, R.id.shr));
        save(b);
        Net.await(b::isFinishing);
        assertEquals("160", stored("bp").get(0).get("sbpUpperLimit").getAsString());
        // Saving updates the seeded record instead of adding a second one.
        assertEquals(1, stored("bp").size());

        Configs.setKpa(true);
        BloodRateAct k = open(BloodRateAct.class, new Intent());
        // The saved range of 100-160 mmHg is now shown in kPa, converted and rounded to one
        // decimal.
        Net.await(() -> text(k, R.id.shr).equals("13.3-21.3 kPa"));
        assertTrue(text(k, R.id.shr_def).endsWith("12-18.7 kPa"));
    }

    @Test
    public void heartRateLimitsLoadAndSave() {
        Servers.health().store.add("hr", "warringId", rec("memberNo", "m1", "upperLimit", "110", "lowerLimit", "50"));
        HeartRateAct h = open(HeartRateAct.class, new Intent());
        Net.await(() -> text(h, R.id.upper).equals("110"));
        type(h, R.id.lower, "55");
        save(h);
        // The toast appears straight after save, and the lower limit is stored as "55".
        assertEquals("修改成功", Net.toast());
        assertEquals("55", stored("hr").get(0).get("lowerLimit").getAsString());
    }

    @Test
    public void aMemberIsAddedWithTheSmsCode() {
        AddMemberAct m = open(AddMemberAct.class, new Intent());
        type(m, R.id.evPhone, "13700000001");
        m.findViewById(R.id.btGetCode).performClick();
        assertEquals("验证码发生成功，请注意查收", Net.toast());
        // Reads the code the stub server issued; appending "1" makes a wrong code for the first
        // try.
        String code = Servers.health().store.list("code").get(0).get("code").getAsString();
        type(m, R.id.evCode, code + "1");
        m.findViewById(R.id.btNext).performClick();
        assertEquals("验证码错误", Net.toast());
        type(m, R.id.evCode, code);
        type(m, R.id.evNickName, "妈妈");
        m.findViewById(R.id.btNext).performClick();
        Net.await(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals("妈妈", Configs.getMemberInfos().get(0).getNickName());

        AddMemberAct again = open(AddMemberAct.class, new Intent());
        type(again, R.id.evPhone, "13700000001");
        again.findViewById(R.id.btGetCode).performClick();
        // The same phone is refused as already added, and a 7-digit phone as invalid.
        assertEquals("该成员已添加", Net.toast());
        type(again, R.id.evPhone, "1370000");
        again.findViewById(R.id.btGetCode).performClick();
        assertEquals("手机号码不正确", Net.toast());
        // The code store is expected to be empty here: the refused requests added no code.
        assertTrue(Servers.health().store.list("code").isEmpty());
    }

    @Test
    public void invalidFormsAreRefusedBeforeAnythingIsSent() {
        AddRemindAct r = open(AddRemindAct.class, new Intent());
        pick(r, R.id.recly, "每月");
        type(r, R.id.remark, "复诊");
        save(r);
        // Monthly with a remark but no time is refused.
        assertEquals("请选择时间", Net.toast());

        FamilyNumAct f = open(FamilyNumAct.class, new Intent());
        type(f, R.id.family_name, "李四");
        type(f, R.id.family_phone, "13800000001");
        f.findViewById(R.id.add).performClick();
        // Refused because no priority option was picked.
        assertEquals("请选择优先呼叫", Net.toast());

        // Equal lower and upper values, 120 and 120, must be refused on save.
        Servers.health().store.add("bp", "warringId", rec("memberNo", "m1", "sbpLowerLimit", "120", "sbpUpperLimit", "120"));
        BloodRateAct b = open(BloodRateAct.class, new Intent());
        Net.await(() -> text(b, R.id.shr).equals("120-120mmHg"));
        save(b);
        assertEquals("收缩压或舒张压的范围始末值不能相同", Net.toast());

        HeartRateAct h = open(HeartRateAct.class, new Intent());
        type(h, R.id.upper, "70");
        type(h, R.id.lower, "70");
        save(h);
        assertEquals("上限值不等于下限值", Net.toast());
        // None of the refused forms reached the server; bp is left out because it was seeded
        // above.
        assertTrue(stored("remind").isEmpty() && stored("family").isEmpty() && stored("hr").isEmpty());
    }

    @Test
    public void aMonthlyReminderOnThe31stIsStoredForThe31st() {
        AddRemindAct r = open(AddRemindAct.class, new Intent());
        pick(r, R.id.recly, "每月");
        pick(r, R.id.recly_value_day, "31号");
        r.findViewById(R.id.remind_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(r, R.id.remark, "复诊");
        save(r);
        Net.await(r::isFinishing);
        // Monthly is stored as reclyType "1", and the 31st as reclyTime "31" with no clamping to
        // shorter months.
        assertEquals("1 31", stored("remind").get(0).get("reclyType").getAsString() + " " + stored("remind").get(0).get("reclyTime").getAsString());
    }
}
