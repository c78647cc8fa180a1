/*
 * Tests the drinking summary screen, its per-field editors and the eating-habit checklist against
 * the 'life' records of the stub health server, keyed by memberNo. setUp seeds m1 with coded
 * values. drink() builds the summary and waits until its first field is filled. edit() taps a
 * summary row and builds whichever editor that tap started. Each editor writes to the store and
 * finishes, so tests wait on isFinishing before reading values back, and they check that saving
 * one field leaves the others alone.
 */
package com.user.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evmelor.user.R;
import com.google.gson.JsonObject;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Servers;
import testing.Net;

/** The drinking summary, its editors and the eating habits, kept in the member's health account. */
@RunWith(RobolectricTestRunner.class)
public class HealthAccountTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.setMemberNo("m1");
        // Values are codes, not labels: the summary shows drinkFreqCode 4 as 每天 (daily) and
        // alcoholType 2 as 啤酒 (beer), and eatingHabitCode is a comma list of option numbers.
        Servers.health().store.add("life", "memberNo", rec("memberNo", "m1", "drinkFreqCode", "4", "alcoholType", "2",
                "startDrinkAge", "20", "dailyDrinkAmt", "500", "stopDrinkMark", "1", "stopDrinkAge", "40",
                "eatingHabitCode", "2,5"));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JsonObject stored() {
        // Returns the first record for m1 and throws on an empty list, so it relies on setUp's
        // seed or on an earlier save.
        return Servers.health().store.find("life", "memberNo", "m1").get(0);
    }

    static String stored(String key) {
        return stored().get(key).getAsString();
    }

    /** Taps the summary row and opens the editor it starts. */
    static <T extends Activity> T edit(DrinkAct drink, int row, Class<T> editor) {
        drink.findViewById(row).performClick();
        // Builds the editor from the exact intent the row started, so any extras the summary
        // passes reach the editor.
        return Robolectric.buildActivity(editor, shadowOf(drink).getNextStartedActivity()).setup().get();
    }

    static DrinkAct drink() {
        DrinkAct a = Robolectric.buildActivity(DrinkAct.class).setup().get();
        // The summary loads asynchronously; an empty frequency text means the load has not yet
        // landed.
        Net.await(() -> !text(a, R.id.drink_fre).isEmpty());
        return a;
    }

    @Test
    public void neverDrinkingClearsTheOtherDrinkFields() {
        DrinkAct drink = drink();
        assertEquals("每天", text(drink, R.id.drink_fre));
        assertEquals("啤酒", text(drink, R.id.drink_type));
        assertEquals("20岁", text(drink, R.id.start_drink));
        assertEquals("500ml/天", text(drink, R.id.drink_amount));
        assertEquals("是", text(drink, R.id.drink_out));
        assertEquals("40岁", text(drink, R.id.drink_out_time));

        EditDrinkFencAct fenc = edit(drink, R.id.textView, EditDrinkFencAct.class);
        // rb1 is the never option, code 1; choosing it is expected to zero all five dependent
        // fields in the same save.
        fenc.findViewById(R.id.rb1).performClick();
        Net.await(fenc::isFinishing);
        assertEquals("1", stored("drinkFreqCode"));
        for (String k : new String[]{"alcoholType", "startDrinkAge", "dailyDrinkAmt", "stopDrinkMark", "stopDrinkAge"}) {
            assertEquals(k, "0", stored(k));
        }
        // Plays the editor returning OK to the summary, which reloads and shows dashes for the
        // ages, 否 for stopping, and a disabled amount row.
        shadowOf(drink).receiveResult(shadowOf(drink).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Net.await(() -> text(drink, R.id.drink_fre).equals("从不"));
        assertEquals("--岁", text(drink, R.id.start_drink));
        assertEquals("否", text(drink, R.id.drink_out));
        assertFalse(drink.findViewById(R.id.textView3).isEnabled());
    }

    @Test
    public void eachDrinkEditorSavesItsField() {
        EditHealthAccountDrinkTypeAct type = edit(drink(), R.id.textView1, EditHealthAccountDrinkTypeAct.class);
        // rb5 stores code 3, so a button's position is not its code.
        type.findViewById(R.id.rb5).performClick();
        Net.await(type::isFinishing);
        assertEquals("3", stored("alcoholType"));

        // Each editor is opened from a freshly built summary, so it sees what the earlier saves
        // stored.
        EditHealthAccountNoteAct note = edit(drink(), R.id.textView3, EditHealthAccountNoteAct.class);
        EditText amount = note.findViewById(R.id.note);
        // The amount editor is prefilled with the bare stored number, without the ml/天 unit the
        // summary adds.
        assertEquals("500", amount.getText().toString());
        amount.setText("250");
        shadowOf(note).clickMenuItem(R.id.action_save);
        Net.await(note::isFinishing);
        assertEquals("250", stored("dailyDrinkAmt"));

        EditHealthAccountStatusAct status = edit(drink(), R.id.textView4, EditHealthAccountStatusAct.class);
        // rb2 means not stopped; it zeroes stopDrinkMark and stopDrinkAge and keeps the amount
        // saved above.
        status.findViewById(R.id.rb2).performClick();
        Net.await(status::isFinishing);
        assertEquals("0", stored("stopDrinkMark"));
        assertEquals("0", stored("stopDrinkAge"));
        assertEquals("250", stored("dailyDrinkAmt"));
    }

    @Test
    public void eatingHabitsShowAndSaveTheirCodesLastFirst() {
        // The key extra names the stored field that the checklist reads and writes.
        EatingHabitsAct a = Robolectric.buildActivity(EatingHabitsAct.class,
                new Intent().putExtra("key", "eatingHabitCode")).setup().get();
        CheckBox[] boxes = a.check;
        // Boxes are zero-based, so stored option 2 checks boxes[1] and option 5 checks boxes[4].
        Net.await(() -> boxes[1].isChecked());
        assertTrue(boxes[4].isChecked());
        assertFalse(boxes[0].isChecked());
        boxes[0].performClick();
        shadowOf(a).clickMenuItem(R.id.action_save);
        Net.await(a::isFinishing);
        // With 2,5 loaded and option 1 (box 0) added, the stored list is 5,2,1; drinkFreqCode
        // staying 4 shows that only this key was rewritten.
        assertEquals("5,2,1", stored("eatingHabitCode"));
        assertEquals("4", stored("drinkFreqCode"));
    }

    @Test
    public void aMemberWithoutAccountStartsEmpty() {
        Configs.setMemberNo("m2");
        DrinkAct drink = Robolectric.buildActivity(DrinkAct.class).setup().get();
        // m2 has no life record, so the ages show dashes and the stopped-age row stays enabled.
        Net.await(() -> text(drink, R.id.start_drink).equals("--岁"));
        assertTrue(drink.findViewById(R.id.textView5).isEnabled());
        EditHealthAccountStatusAct status = edit(drink, R.id.textView4, EditHealthAccountStatusAct.class);
        status.findViewById(R.id.rb1).performClick();
        Net.await(status::isFinishing);
        // The save creates m2's record, which is then found under memberNo m2.
        assertEquals("1", Servers.health().store.find("life", "memberNo", "m2").get(0).get("stopDrinkMark").getAsString());
    }
}
