/*
 * Step 9 of the eleven in this package, asking whether the user drinks. A yes/no radio pair drives
 * resetDrinkDetails, which enables or greys out the detail rows for drink type, frequency and
 * daily amount. Type and frequency are picked in single-choice dialogs. Their listeners map the
 * chosen position through parallel label and code arrays into fxpg0.alcoholType and
 * fxpg0.drinkFreqCode. checked() stores isDrink and dailyDrinkAmt, and the base next() and up()
 * handle navigation.
 */
package com.user.activity.service.risk4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralvoro.XApp;

@ContentView(R.layout.act_select7)
public class Select9Act extends SelectBaseAct implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.textView)
    LinearLayout textView;
    @ViewInject(R.id.textView1)
    LinearLayout textView1;
    @ViewInject(R.id.textView2)
    LinearLayout textView2;
    @ViewInject(R.id.first)
    TextView first;
    @ViewInject(R.id.second)
    TextView second;
    @ViewInject(R.id.third)
    TextView third;
    @ViewInject(R.id.count)
    TextView count;
    @ViewInject(R.id.drink_count)
    EditText drink_count;
    @ViewInject(R.id.drink_fre)
    TextView drink_fre;
    @ViewInject(R.id.drink_type)
    TextView drink_type;
    /**
     * rbs[0] is the yes answer (isDrink "1") and rbs[1] the no answer ("0").
     */
    @ViewInject({R.id.radio0, R.id.radio1})
    RadioButton[] rbs = new RadioButton[2];
    private ListView dialogListView;
    /**
     * Both handlers start at position 1, so the first dialog opens with the second item
     * pre-checked although nothing is written to fxpg0 until a tap. The same handler object is
     * reused, so later dialogs open on the last pick.
     */
    private RadioOnClick drinkTypeClick = new RadioOnClick(1);
    private RadioOnClick1 drinkFreqClick = new RadioOnClick1(1);
    /**
     * drinkType and drinkTypeId are parallel arrays of 7 entries: position i shows label i and
     * stores code i. For example, position 3 ("啤酒") stores "2". The two arrays must stay aligned.
     */
    private String[] drinkType = new String[]{"白酒","白酒≥42度","白酒<42度","啤酒","红酒", "黄酒", "其他"};
    private String[] drinkTypeId = new String[]{"1","11","12","2", "3", "4", "9"};
    /**
     * Frequency uses the same pairing with 8 entries each: position 4 ("5天/周-6天/周") stores "31".
     */
    private String[] drinkFreq = new String[]{"偶尔", "1天/月-3天/月","少于1天/月", "经常","5天/周-6天/周","3天/周-4天/周","1天/周-2天/周", "每天"};
    private String[] drinkFreqId = new String[]{"2","21","22" ,"3", "31", "32","33", "4"};


    @Override
    protected void init() {
        super.init();
        String isDrink = fxpg0.isDrink;
        // Every resetDrinkDetails call also empties drink_count, drink_fre and drink_type. Restoring a
        // "1" answer therefore re-enables the fields but shows them blank.
        resetDrinkDetails(false);
        if ("1".equals(isDrink)) {
            resetDrinkDetails(true);
            rbs[0].setChecked(true);
            first.setTextColor(getResources().getColor(R.color.black));
            second.setTextColor(getResources().getColor(R.color.black));
            third.setTextColor(getResources().getColor(R.color.black));
            count.setTextColor(getResources().getColor(R.color.black));
        } else if ("0".equals(isDrink)) {
            resetDrinkDetails(false);
            rbs[1].setChecked(true);
            first.setTextColor(getResources().getColor(R.color.gray));
            second.setTextColor(getResources().getColor(R.color.gray));
            third.setTextColor(getResources().getColor(R.color.gray));
            count.setTextColor(getResources().getColor(R.color.gray));
        }
        // The listener is attached only after the restore above, so those setChecked calls do not
        // re-enter onCheckedChanged. It is registered on rbs[0] alone.
        rbs[0].setOnCheckedChangeListener(this);
    }


    @Override
    public int getIndex() {
        return 9;
    }

    @Override
    public String getTip() {
        return "是否饮酒";
    }

    @Override
    public boolean checked() {
        // Only the yes/no choice is required here. Type and frequency are written by the dialog
        // handlers when the user picks them, not in this method.
        if (rbs[0].isChecked()) {
            fxpg0.isDrink = "1";
        } else if (rbs[1].isChecked()) {
            fxpg0.isDrink = "0";
        } else {
            XApp.showToast("请选择是否饮酒");
            return false;
        }
       // The amount is copied for either answer. For "no", the field has been disabled and emptied
       // by resetDrinkDetails(false).
       fxpg0.dailyDrinkAmt = drink_count.getText().toString();
        return true;
    }

    // enables or greys out the drinking detail fields and clears their input
    public void resetDrinkDetails(boolean enabled) {
        // Labels turn black when the fields are enabled and gray when they are disabled.
        first.setTextColor(enabled ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray));
        second.setTextColor(enabled ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray));
        third.setTextColor(enabled ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray));
        count.setTextColor(enabled ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray));
        // textView and textView1 open the type and frequency dialogs, so disabling them blocks
        // those picks while the answer is no.
        textView.setFocusable(enabled);
        textView.setEnabled(enabled);
        textView.setClickable(enabled);
        textView1.setFocusable(enabled);
        textView1.setEnabled(enabled);
        textView1.setClickable(enabled);
        textView2.setFocusable(enabled);
        textView2.setEnabled(enabled);
        textView2.setClickable(enabled);
        // setFocusableInTouchMode is set together with setFocusable, so a disabled amount field
        // cannot regain focus from a touch.
        drink_count.setFocusable(enabled);
        drink_count.setEnabled(enabled);
        drink_count.setClickable(enabled);
        drink_count.setFocusableInTouchMode(enabled);
        // The clearing runs for both true and false, so switching between yes and no discards the
        // typed amount and the shown selections. fxpg0.alcoholType and drinkFreqCode are not reset
        // here.
        drink_count.setText("");
        drink_fre.setText("");
        drink_type.setText("");
    }

    /**
     * Bound to textView and textView1 only; textView2 has no click handler in this class.
     */
    @OnClick({R.id.textView, R.id.textView1})
    public void alertDialog(View v) {
        // The view id picks which dialog to build. Each dialog passes its handler's current index
        // as the checked item and uses the handler itself as the listener.
        switch (v.getId()) {
            case R.id.textView:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("选择饮酒类型")
                        .setSingleChoiceItems(drinkType, drinkTypeClick.getIndex(), drinkTypeClick)
                        .create();
                dialogListView = dialog.getListView();
                dialog.show();
                break;
            case R.id.textView1:
                AlertDialog dialog1 = new AlertDialog.Builder(this)
                        .setTitle("选择饮酒频率")
                        .setSingleChoiceItems(drinkFreq, drinkFreqClick.getIndex(), drinkFreqClick)
                        .create();
                dialogListView = dialog1.getListView();
                dialog1.show();
                break;
            default:
                break;
        }


    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Reads the current radio state rather than b, so one call handles both directions. If
        // neither button is checked, nothing changes.
        if (rbs[0].isChecked())
            resetDrinkDetails(true);
        else if (rbs[1].isChecked())
            resetDrinkDetails(false);
    }


    /**
     * Remembers the selected drink-type position between dialog openings.
     */
    class RadioOnClick implements DialogInterface.OnClickListener {
        private int index;

        public RadioOnClick(int i) {
            setIndex(i);
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // whichButton is the tapped list position in drinkType, so it also indexes
            // drinkTypeId.
            setIndex(whichButton);
            drink_type.setText(drinkType[index]);
            // The code, not the label, is stored on fxpg0.
            fxpg0.alcoholType = drinkTypeId[index];
            dialog.dismiss();
        }
    }

    /**
     * Frequency counterpart of RadioOnClick, working on drinkFreq and drinkFreqId.
     */
    class RadioOnClick1 implements DialogInterface.OnClickListener {
        private int index;

        public RadioOnClick1(int i) {
            setIndex(i);
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            setIndex(whichButton);
            drink_fre.setText(drinkFreq[index]);
            // For example, tapping position 7 ("每天") shows that label and stores "4".
            fxpg0.drinkFreqCode = drinkFreqId[index];
            dialog.dismiss();
        }
    }
}
