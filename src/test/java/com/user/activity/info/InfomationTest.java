/*
 * Tests the profile hub, and the field editors it opens, against 'profile' records on the stub
 * health server. Fields are stored as codes or plain digits and shown as labels. For example, sex
 * 1 shows as 男, birthday 19800102 as 1980-01-02, and maritalStatus 20 as 已婚. Each editor is built
 * from an intent carrying tag, key and value extras; it writes one field and finishes. The hub
 * reloads only after it receives the editor's OK result.
 */
package com.user.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Servers;
import testing.Net;

/** The member's profile hub and the editors of its fields, against the health-data server. */
@RunWith(RobolectricTestRunner.class)
public class InfomationTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.setMemberNo("m1");
        Servers.health().store.add("profile", "userNo",
                rec("userNo", "m1", "name", "张三", "sex", "1", "birthday", "19800102", "maritalStatus", "20"));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String stored(String key) {
        return Servers.health().store.find("profile", "userNo", "m1").get(0).get(key).getAsString();
    }

    @Test
    public void hubShowsTheProfileAndReloadsAfterAnEdit() {
        InfomationAct hub = Robolectric.buildActivity(InfomationAct.class).setup().get();
        Net.await(() -> text(hub, R.id.name).equals("张三"));
        assertEquals("男", text(hub, R.id.sex));
        assertEquals("1980-01-02", text(hub, R.id.birthday));
        assertEquals("已婚", text(hub, R.id.marry));

        hub.findViewById(R.id.sex).performClick();
        // The hub starts the editor for a result; the same intent is used again later to hand the
        // result back.
        Intent edit = shadowOf(hub).getNextStartedActivityForResult().intent;
        EditInfoCheckAct sex = Robolectric.buildActivity(EditInfoCheckAct.class, edit).setup().get();
        // The editor preselects from the value extra: stored sex 1 checks rb1.
        assertTrue(((RadioButton) sex.findViewById(R.id.rb1)).isChecked());
        // Choosing rb2 saves sex code 2 at once, with no save menu.
        sex.findViewById(R.id.rb2).performClick();
        Net.await(sex::isFinishing);
        assertEquals("2", stored("sex"));
        shadowOf(hub).receiveResult(edit, Activity.RESULT_OK, new Intent());
        Net.await(() -> text(hub, R.id.sex).equals("女"));
        // The reload also updates the member cached in Configs, not just the label.
        assertEquals("2", Configs.getMember().getSex());
    }

    @Test
    public void birthdayIsPickedAndSavedAsDigits() {
        EditInfoBirthdayAct a = Robolectric.buildActivity(EditInfoBirthdayAct.class, new Intent()
                .putExtra("tag", "出生日期").putExtra("key", "birthday").putExtra("value", "1980-01-02")).setup().get();
        a.findViewById(R.id.birthday).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 is March: the screen shows 1985-03-14 and
        // the store gets 19850314.
        d.updateDate(1985, 2, 14);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.await(() -> text(a, R.id.birthday).equals("1985-03-14"));
        shadowOf(a).clickMenuItem(R.id.action_save);
        Net.await(a::isFinishing);
        assertEquals("19850314", stored("birthday"));
    }

    @Test
    public void maritalStatusUsesItsOwnCodes() {
        EditInfoCheckAct a = Robolectric.buildActivity(EditInfoCheckAct.class, new Intent()
                .putExtra("tag", "婚姻状况").putExtra("key", "maritalStatus").putExtra("value", "已婚")).setup().get();
        // The same radio buttons are relabelled for marital status, with two leading tabs, and rb1
        // saves 10 here rather than a sex code, so the code table follows the key extra.
        assertEquals("\t\t未婚", ((RadioButton) a.findViewById(R.id.rb1)).getText().toString());
        a.findViewById(R.id.rb1).performClick();
        Net.await(a::isFinishing);
        assertEquals("10", stored("maritalStatus"));
    }

    @Test
    public void aMemberWithoutProfileIsToldSo() {
        Configs.setMemberNo("m2");
        // With no profile for m2, the hub's load ends in a toast rather than in filled fields.
        Robolectric.buildActivity(InfomationAct.class).setup();
        assertEquals("用户不存在", Net.toast());
    }
}
