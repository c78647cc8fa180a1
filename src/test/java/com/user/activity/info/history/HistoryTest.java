/*
 * Exercises the H0, H1 and H2 history lists and their add and edit screens against the stub
 * health-data server, for member m1. Each test seeds records with seed(), opens a list and waits
 * with Net.await until its adapter shows them. It then drives a child screen through the list.
 * next() must run before save(), because save() hands the child's result back using the intent
 * that next() stored in started. stored() reads the server back so each test can check what was
 * really written.
 */
package com.user.activity.info.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.H0Bean;
import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;

import stubs.server.Servers;
import testing.Net;

/** The history lists H0 to H2 and their edit screens, against the health-data server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Set by next() and read by save(), so each child screen's result is delivered against the
     * intent that started it.
     */
    IntentForResult started;

    /** The record an orphan family-diseases screen edits. */
    static class Health implements Serializable {
        /**
         * Read by the screen from the "value" extra; the test only passes an empty instance and
         * checks the server afterwards.
         */
        String familyDiseases;
    }

    @Before
    public void setUp() {
        Net.start();
        // stored() filters on this member number, so records seeded for any other member must not
        // show in the lists.
        Configs.setMemberNo("m1");
    }

    static void seed(String kind, String... kv) {
        // Each kv pair is a field name followed by its value. The store gets "id" as the key field
        // name, and dateAndTimeSavesBoth later reads the id back from the stored record.
        Servers.health().store.add(kind, "id", rec(kv));
    }

    static List<JsonObject> stored(String kind) {
        return Servers.health().store.find(kind, "userNo", "m1");
    }

    static int count(Activity a) {
        return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    static View row(Activity a, int position) {
        // Asks the adapter for a fresh view with a null convertView, so the row reflects the
        // adapter's current data rather than a recycled view.
        ListView list = a.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the screen the list started for a result. */
    <T extends Activity> T next(Activity from, Class<T> c) {
        // Takes the queued start request and fails if the list opened some other screen. Building
        // the target from that same intent gives it the list's extras.
        started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(c.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, started.intent).setup().get();
    }

    /** Saves through the menu, waits for the screen to close and hands its result to the list. */
    void save(Activity list, Activity screen) {
        // The three steps must run in this order: the screen has to finish before its result code
        // and intent are final. Robolectric does not route the result on its own, so the list only
        // updates once receiveResult passes it on.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Net.await(screen::isFinishing);
        shadowOf(list).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    static void pickDate(Activity a, int year, int month, int day) {
        a.findViewById(R.id.date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in DatePickerDialog, so pickDate(a, 2021, 2, 4) is expected to
        // store "2021-03-04".
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.await(() -> true);
    }

    @Test
    public void h0AddsEditsTheDateAndDeletesTheMembersEntries() {
        // The m2 record is the control: the list must show only the m1 entry, so the count is 1.
        seed("h0", "userNo", "m1", "name", "高血压", "date", "2020-05-01");
        seed("h0", "userNo", "m2", "name", "哮喘", "date", "2019-01-01");
        H0Act a = Robolectric.buildActivity(H0Act.class).setup().get();
        Net.await(() -> count(a) == 1);
        assertEquals("高血压", text(row(a, 0), R.id.name));

        // On the list, the save menu item opens the add screen rather than saving anything.
        shadowOf(a).clickMenuItem(R.id.action_save);
        AddH0Act add = next(a, AddH0Act.class);
        type(add, R.id.name, "糖尿病");
        pickDate(add, 2021, 2, 4);
        save(a, add);
        // Index 1 is the new entry, stored after the seeded one. Month 2 becomes March.
        assertEquals("2021-03-04", stored("h0").get(1).get("date").getAsString());

        row(a, 0).findViewById(R.id.layoutTime).performClick();
        EditDateAct edit = next(a, EditDateAct.class);
        pickDate(edit, 2020, 0, 2);
        save(a, edit);
        // Row 0 and stored index 0 are the seeded record, whose date changes to 2020-01-02 (month
        // 0 is January).
        Net.await(() -> count(a) == 2 && text(row(a, 0), R.id.date).equals("2020-01-02"));
        assertEquals("2020-01-02", stored("h0").get(0).get("date").getAsString());

        // Row 1 is the entry added above. After deleting it, only the seeded record remains on the
        // server and in the list.
        row(a, 1).findViewById(R.id.delete).performClick();
        Net.await(() -> stored("h0").size() == 1 && count(a) == 1);
        assertEquals("高血压", text(row(a, 0), R.id.name));
    }

    @Test
    public void h1AddsAndDeletesAndRefreshesFromTheServer() {
        H1Act a = Robolectric.buildActivity(H1Act.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_save);
        AddH1Act add = next(a, AddH1Act.class);
        type(add, R.id.name, "输血");
        pickDate(add, 2018, 6, 1);
        save(a, add);
        Net.await(() -> count(a) == 1 && "2018-07-01".equals(text(row(a, 0), R.id.date)));
        assertEquals("输血", stored("h1").get(0).get("name").getAsString());

        // Added on the server behind the list's back; only onRefresh makes it appear.
        seed("h1", "userNo", "m1", "name", "外伤", "date", "2017-01-01");
        a.onRefresh();
        Net.await(() -> count(a) == 2);
        // Row 0 is the entry added through the screen (month 6 becomes July), so the seeded entry
        // is the one left.
        row(a, 0).findViewById(R.id.delete).performClick();
        Net.await(() -> count(a) == 1 && stored("h1").size() == 1);
        assertEquals("外伤", text(row(a, 0), R.id.name));
    }

    @Test
    public void h2EditsATextFieldAndAddsAnOperation() {
        seed("h2", "userNo", "m1", "operationName", "阑尾切除", "operationSiteCode", "腹部",
                "simpleDes", "顺利", "date", "2015-03-01");
        H2Act a = Robolectric.buildActivity(H2Act.class).setup().get();
        Net.await(() -> count(a) == 1);
        // Tapping a text field of a row opens the generic text editor, prefilled with that field's
        // current value.
        row(a, 0).findViewById(R.id.operationSiteCode).performClick();
        EditAct edit = next(a, EditAct.class);
        assertEquals("腹部", ((EditText) edit.findViewById(R.id.text)).getText().toString());
        type(edit, R.id.text, "右下腹");
        save(a, edit);
        Net.await(() -> "右下腹".equals(text(row(a, 0), R.id.operationSiteCode)));

        shadowOf(a).clickMenuItem(R.id.action_save);
        AddH2Act add = next(a, AddH2Act.class);
        type(add, R.id.operationName, "胆囊切除");
        type(add, R.id.operationSiteCode, "腹部");
        type(add, R.id.simpleDes, "腹腔镜");
        pickDate(add, 2022, 9, 9);
        save(a, add);
        Net.await(() -> stored("h2").size() == 2 && count(a) == 2);
        // The added operation sits at position 1 and shows its date in R.id.time. Month 9 becomes
        // October.
        assertEquals("2022-10-09", text(row(a, 1), R.id.time));
        // The edit went to the server, not just to the row.
        assertEquals("右下腹", stored("h2").get(0).get("operationSiteCode").getAsString());
    }

    @Test
    public void dateAndTimeSavesBoth() {
        // The stored date carries a time part, which the time picker below replaces.
        seed("h0", "userNo", "m1", "name", "高血压", "date", "2020-05-01 08:00:00");
        H0Bean b = new H0Bean();
        b.id = stored("h0").get(0).get("id").getAsString();
        b.date = "2020-05-01 08:00:00";
        // Built directly with the extras the screen reads: the bean under "value", plus "key" and
        // "tag". The bean's id ties it to the seeded record.
        EditDateAndTimeAct a = Robolectric.buildActivity(EditDateAndTimeAct.class, new Intent()
                .putExtra("value", b).putExtra("key", "C202").putExtra("tag", b.date)).setup().get();
        a.findViewById(R.id.time).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(9, 30);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.await(() -> "09:30".equals(text(a.getWindow().getDecorView(), R.id.time)));
        shadowOf(a).clickMenuItem(R.id.action_save);
        Net.await(a::isFinishing);
        // The time changes to 09:30 while the date part 2020-05-01 is kept.
        assertEquals("2020-05-01 09:30:00", stored("h0").get(0).get("date").getAsString());
    }

    @Test
    public void familyDiseasesKeepNoneExclusiveAndSave() {
        Health h = new Health();
        // The starting key has only position 2 set.
        EditDisAct a = Robolectric.buildActivity(EditDisAct.class, new Intent()
                .putExtra("value", h).putExtra("key", "001000000000")).setup().get();
        ListView list = a.findViewById(R.id.list);
        // Row 0 is clicked first, then row 3. The stored key ends with only position 3 set and row
        // 0 unchecked, so the earlier mark at position 2 is gone as well.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(3, null, list).performClick();
        CheckBox none = (CheckBox) list.getAdapter().getView(0, null, list);
        assertTrue(!none.isChecked());
        shadowOf(a).clickMenuItem(R.id.action_save);
        Net.await(a::isFinishing);
        assertEquals("000100000000", Servers.health().store.find("dis", "userNo", "m1")
                .get(0).get("familyDiseases").getAsString());

        // With "flag" set, the result is read back from the result intent. Clicking row 0 here
        // turns "010000000000" into "100000000000".
        EditDisAct pick = Robolectric.buildActivity(EditDisAct.class, new Intent()
                .putExtra("flag", true).putExtra("key", "010000000000")).setup().get();
        ListView l = pick.findViewById(R.id.list);
        l.getAdapter().getView(0, null, l).performClick();
        shadowOf(pick).clickMenuItem(R.id.action_save);
        assertEquals("100000000000", shadowOf(pick).getResultIntent().getStringExtra("key"));
    }

    @Test
    public void refusedRequestsShowTheServersMessageOrTheFormsGap() {
        seed("h0", "userNo", "m1", "name", "高血压", "date", "2020-05-01");
        H0Act a = Robolectric.buildActivity(H0Act.class).setup().get();
        Net.await(() -> count(a) == 1);
        // Emptying the store after the list has loaded makes the delete refer to a record the
        // server no longer has. The server's message is shown and the row stays.
        Servers.health().store.clear();
        row(a, 0).findViewById(R.id.delete).performClick();
        assertEquals("没有该记录", Net.toast());
        assertEquals(1, count(a));

        AddH0Act add = Robolectric.buildActivity(AddH0Act.class).setup().get();
        type(add, R.id.name, "糖尿病");
        // Clears earlier toasts so that only the message from the next step remains.
        ShadowToast.reset();
        shadowOf(add).clickMenuItem(R.id.action_save);
        // A name without a date is not enough to save: the form's message appears and the screen
        // stays open.
        assertEquals("请填写完整", Net.toast());
        assertTrue(!add.isFinishing());

        // With no member number set, the H2 list shows the server's message about the user.
        Configs.setMemberNo(null);
        ShadowToast.reset();
        Robolectric.buildActivity(H2Act.class).setup();
        assertEquals("用户不存在", Net.toast());
    }
}
