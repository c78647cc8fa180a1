/*
 * Tests the member's collected news, news interests, and the article screen with its comments,
 * collecting and sharing, against the stub health server. setUp seeds two articles and two
 * categories for member m1. Lists are checked by building rows fresh from their adapters after
 * Net.await sees the expected count. An article's collected state is read from the rid of the News
 * the screen holds: it stays null until the article is collected.
 */
package com.user.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Net.rec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.News;
import com.evmelor.user.R;
import com.user.Configs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Servers;
import stubs.server.Store;
import testing.Net;

/** The member's collected news, news interests and an article with its comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    Store store;

    @Before
    public void setUp() {
        Net.start();
        Configs.setMemberNo("m1");
        store = Servers.health().store;
        // Only n1 has a URL and a date, which the collection row shows.
        store.add("news", "consultingId", rec("consultingId", "n1", "consultingTitle", "控糖饮食",
                "consultingURL", "http://health.example:8080/news/1.html", "createTime", "2026-12-01"));
        store.add("news", "consultingId", rec("consultingId", "n2", "consultingTitle", "血压小知识"));
        store.add("category", "categoryId", rec("categoryId", "k1", "categoryName", "糖尿病"));
        store.add("category", "categoryId", rec("categoryId", "k2", "categoryName", "高血压"));
    }

    static News news(String id, String rid) {
        // Builds the extra the article screen reads under "value". The URL is built from the id,
        // so news("n1", null) loads ".../news/n1.html" rather than the seeded URL.
        News n = new News();
        n.consultingId = id;
        n.rid = rid;
        n.consultingURL = "http://health.example:8080/news/" + id + ".html";
        return n;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean menuHasCollect(Activity a) {
        // A fresh menu is built on each call, so the result reflects the screen's state at that
        // moment.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_collection) != null;
    }

    @Test
    public void collectionListShowsTheMembersArticlesAndOpensOne() {
        // The m2 entry must be left out, so the list shows one row.
        store.add("collection", "rid", rec("userNo", "m1", "consultingId", "n1"));
        store.add("collection", "rid", rec("userNo", "m2", "consultingId", "n2"));
        Activity a = Robolectric.buildActivity(MyCollectionAct.class).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        Net.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("控糖饮食", text(row(list, 0), R.id.title));
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailAct.class.getName(), next.getComponent().getClassName());
        News n = (News) next.getSerializableExtra("value");
        assertEquals("n1", n.consultingId);
        // The opened article carries a rid from the collection, which marks it as already
        // collected.
        assertNotNull(n.rid);
    }

    @Test
    public void anEmptyCollectionShowsTheEmptyViewUntilARefreshFindsOne() {
        MyCollectionAct a = Robolectric.buildActivity(MyCollectionAct.class).setup().get();
        View empty = a.findViewById(android.R.id.empty);
        // With no entries the empty view shows. Adding one on the server and refreshing hides it.
        Net.await(() -> empty.getVisibility() == View.VISIBLE);
        store.add("collection", "rid", rec("userNo", "m1", "consultingId", "n2"));
        a.onRefresh();
        Net.await(() -> empty.getVisibility() == View.GONE);
    }

    @Test
    public void interestsSubscribeAndUnsubscribe() {
        // Member m1 starts subscribed to k2 only, so row 1 (k2) is checked and row 0 (k1) is not.
        store.add("subscription", "rid", rec("userNo", "m1", "categoryId", "k2"));
        Activity a = Robolectric.buildActivity(MyInterestAct.class).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        Net.await(() -> list.getAdapter().getCount() == 2);
        View k1 = row(list, 0);
        assertEquals("糖尿病", text(k1, R.id.category_name));
        CheckBox check = k1.findViewById(R.id.xcheck);
        assertTrue(!check.isChecked() && ((CheckBox) row(list, 1).findViewById(R.id.xcheck)).isChecked());

        // Checking k1 creates a subscription on the server. Unchecking k2 removes the existing
        // one.
        check.performClick();
        Net.await(() -> store.find("subscription", "categoryId", "k1").size() == 1);
        Net.await(() -> ((CheckBox) row(list, 0).findViewById(R.id.xcheck)).isChecked());
        row(list, 1).findViewById(R.id.xcheck).performClick();
        Net.await(() -> !((CheckBox) row(list, 1).findViewById(R.id.xcheck)).isChecked());
        assertEquals(0, store.find("subscription", "categoryId", "k2").size());
    }

    @Test
    public void articleShowsPageAndCommentsAndTakesAComment() {
        store.add("comment", "id", rec("consultingId", "n1", "evaluateContent", "有用", "createTime", "2026-12-02"));
        Activity a = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent().putExtra("value", news("n1", null))).setup().get();
        assertEquals("http://health.example:8080/news/n1.html",
                shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
        ListView comments = a.findViewById(R.id.comments);
        Net.await(() -> comments.getAdapter().getCount() == 1);
        EditText et = a.findViewById(R.id.etContent);
        et.setText("学到了");
        a.findViewById(R.id.btnSend).performClick();
        // The new comment comes first, the input is cleared, and the server stores it under the
        // current member.
        Net.await(() -> comments.getAdapter().getCount() == 2);
        assertEquals("学到了", text(row(comments, 0), R.id.content));
        assertEquals("", et.getText().toString());
        assertEquals("m1", store.find("comment", "evaluateContent", "学到了").get(0).get("userNo").getAsString());
    }

    @Test
    public void collectingSavesTheArticleAndDropsTheCollectAction() {
        NewsDetailAct a = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent().putExtra("value", news("n2", null))).setup().get();
        assertTrue(menuHasCollect(a));
        // Collecting sets rid and drops the collect item from the menu.
        shadowOf(a).clickMenuItem(R.id.action_collection);
        Net.await(() -> a.getValue().rid != null);
        assertTrue(!menuHasCollect(a));
        assertEquals("n2", store.find("collection", "userNo", "m1").get(0).get("consultingId").getAsString());
        // Opened again, the server says it is collected.
        NewsDetailAct again = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent().putExtra("value", news("n2", null))).setup().get();
        // A second screen for the same article gets its rid from the server and must match the
        // first one's.
        Net.await(() -> a.getValue().rid.equals(again.getValue().rid));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        // A non-null rid is passed here; sending with empty input shows a message and stores no
        // comment.
        Activity a = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent().putExtra("value", news("n1", "9"))).setup().get();
        a.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入评论内容", Net.toast());
        assertEquals(0, store.list("comment").size());
    }

    @Test
    public void collectingAnArticleTheServerLacksShowsItsMessage() {
        // No article "gone" exists, so the server's message is shown and rid stays null.
        Activity a = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent().putExtra("value", news("gone", null))).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_collection);
        assertEquals("没有该资讯", Net.toast());
        assertNull(((NewsDetailAct) a).getValue().rid);
    }

    @Test
    public void sharingReportsTheChosenPlatform() {
        Activity a = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent().putExtra("value", news("n1", "9"))).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_share);
        // Item 1 of the share dialog is the platform named in the toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("QZONE 分享成功啦", Net.toast());
    }

    @Test
    public void aBlankReplyShowsTheServersMessage() {
        // The "/blank" path replies with only a newline. Pointing the cached serviceUrl at it
        // makes the collect request get that reply, and the generic error message is shown
        // instead.
        Servers.health().onPath("/blank", r -> "\n");
        com.evmelor.portal.app.Cache.create().put("serviceUrl", "http://health.example:8080/blank");
        try {
            Activity a = Robolectric.buildActivity(NewsDetailAct.class,
                    new Intent().putExtra("value", news("n2", null))).setup().get();
            shadowOf(a).clickMenuItem(R.id.action_collection);
            assertEquals("系统异常,请稍候再试", Net.toast());
        } finally {
            // Restored in finally so that later tests reach the normal server, even when an
            // assertion fails.
            com.evmelor.portal.app.Cache.create().put("serviceUrl", Configs.SERVICE_URL);
        }
    }
}
