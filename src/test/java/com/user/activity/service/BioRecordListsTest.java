/*
 * Opens the blood-sugar list and three other bio record lists under Robolectric, against records
 * seeded into the stubbed health server. The tests check which rows each list shows, the detail
 * screen a row opens, refreshing, and the two error toasts. setUp stores four records: two of type
 * 29 and one of type 30 for member m1, and one of type 29 for m2. Each list's row count therefore
 * shows how it filters by member and type.
 */
package com.user.activity.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Servers;
import testing.Net;

/** The four record lists of the service side, read from the health-data server. */
@RunWith(RobolectricTestRunner.class)
public class BioRecordListsTest {

    @Before
    public void setUp() {
        Net.start();
        Configs.setMemberNo("m1");
        // Bio0ListAct should show only the two m1 type-29 records: the m2 one is left out by
        // member and the type-30 one by type.
        store("m1", "29", "6.5", "2026-12-01 07:00:00");
        store("m1", "29", "8.1", "2026-12-02 07:00:00");
        store("m1", "30", "5.9", "2026-12-02 07:00:00");
        store("m2", "29", "4.4", "2026-12-03 07:00:00");
    }

    static void store(String member, String type, String val, String time) {
        Servers.health().store.add("bio", "checkid",
                rec("userNo", member, "checkType", type, "val", val, "takeTime", time, "remarks", "0"));
    }

    static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void bloodSugarListShowsTheMembersRecordsAndOpensOne() {
        Activity a = Robolectric.buildActivity(Bio0ListAct.class,
                new Intent().putExtra("title", "血糖记录")).setup().get();
        ListView list = list(a);
        // Rows come newest first: the later 8.1 reading is row 0 and the earlier one is row 1.
        Net.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("8.1", row(list, 0, R.id.value));
        assertEquals("空腹", row(list, 0, R.id.slot));
        assertEquals("2026-12-01 07:00:00", row(list, 1, R.id.time));

        // Clicking row 0 hands that row's BioBean to the detail screen as the serializable value
        // extra.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BloodSugerDetialAct.class.getName(), next.getComponent().getClassName());
        assertEquals("8.1", ((BioBean) next.getSerializableExtra("value")).getVal());
    }

    @Test
    public void eachListShowsItsTypeAndRefreshes() {
        Bio1ListAct a = Robolectric.buildActivity(Bio1ListAct.class).setup().get();
        Net.await(() -> list(a).getAdapter().getCount() == 1);
        assertEquals("5.9", row(list(a), 0, R.id.value));
        Bio2ListAct uric = Robolectric.buildActivity(Bio2ListAct.class).setup().get();
        // The type-31 record is added after the screen has loaded, so it only appears once
        // onRefresh fetches again.
        store("m1", "31", "300", "2026-12-04 07:00:00");
        uric.onRefresh();
        Net.await(() -> list(uric).getAdapter().getCount() == 1);
        assertEquals("300", row(list(uric), 0, R.id.value));
    }

    @Test
    public void aRefusedRequestShowsTheServersMessage() {
        // With no member number the server refuses the request, and the server's message becomes
        // the toast.
        Configs.setMemberNo(null);
        Robolectric.buildActivity(Bio3ListAct.class).setup();
        assertEquals("用户不存在", Net.toast());
    }

    @Test
    public void noNetworkShowsTheOfflineMessage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the list show the offline toast instead of a server
        // answer.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Bio0ListAct.class).setup();
        assertEquals("网络未连接,请检测网络!", Net.toast());
    }
}
