// Stand-in server handlers for the news: articles ("news"), categories ("category"), the members'
// subscriptions and collections, and the comments on articles, all kept in the store.
package stubs.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public final class NewsHandlers {

    static void register(HealthServer s) {
        Store st = s.store;
        // C180: the member's collected articles, last collected first, each with its collection rid.
        s.on("C180", r -> {
            List<JsonObject> out = st.find("collection", "userNo", member(r));
            Collections.reverse(out);
            for (JsonObject c : out) {
                st.find("news", "consultingId", c.get("consultingId").getAsString())
                        .forEach(n -> n.entrySet().forEach(e -> c.add(e.getKey(), e.getValue())));
            }
            return out;
        });
        // C181: every category, with the member's subscription rid where there is one.
        s.on("C181", r -> {
            String m = member(r);
            List<JsonObject> out = st.list("category");
            for (JsonObject c : out) {
                find(st, "subscription", m, "categoryId", c.get("categoryId").getAsString())
                        .ifPresent(x -> c.add("rid", x.get("rid")));
            }
            return out;
        });
        // C182: subscribes the member to a category (once).
        s.on("C182", r -> {
            String m = member(r), id = r.arg("categoryId");
            if (st.find("category", "categoryId", id).isEmpty()) {
                throw new Fail("0022", "没有该分类");
            }
            return find(st, "subscription", m, "categoryId", id)
                    .orElseGet(() -> st.add("subscription", "rid", rec(m, "categoryId", id)));
        });
        // C183: ends a subscription by its rid.
        s.on("C183", r -> {
            if (st.delete("subscription", "rid", r.arg("rid")) == 0) {
                throw new Fail("0022", "没有该订阅");
            }
            return null;
        });
        // C184: collects an article for the member (once); the record carries its rid.
        s.on("C184", r -> {
            String m = member(r), id = article(st, r);
            return find(st, "collection", m, "consultingId", id)
                    .orElseGet(() -> st.add("collection", "rid", rec(m, "consultingId", id)));
        });
        // C185: the member's collection record of the article, or no body.
        s.on("C185", r -> find(st, "collection", member(r), "consultingId", r.arg("consultingId")).orElse(null));
        // C186: an article's comments, newest first.
        s.on("C186", r -> {
            List<JsonObject> out = st.find("comment", "consultingId", r.arg("consultingId"));
            Collections.reverse(out);
            return out;
        });
        // C187: adds the member's comment to an article; an empty one is refused.
        s.on("C187", r -> {
            String m = member(r), id = article(st, r), text = r.arg("evaluateContent");
            if (text == null || text.trim().isEmpty()) {
                throw new Fail("0022", "评论内容不能为空");
            }
            JsonObject c = rec(m, "consultingId", id);
            c.addProperty("evaluateContent", text);
            c.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return st.add("comment", "id", c);
        });
    }

    static String member(Req r) {
        if (r.arg("userNo") == null) {
            throw new Fail("0022", "用户不存在");
        }
        return r.arg("userNo");
    }

    static String article(Store st, Req r) {
        if (st.find("news", "consultingId", r.arg("consultingId")).isEmpty()) {
            throw new Fail("0022", "没有该资讯");
        }
        return r.arg("consultingId");
    }

    static Optional<JsonObject> find(Store st, String kind, String member, String field, String value) {
        return st.find(kind, "userNo", member).stream()
                .filter(x -> value != null && value.equals(x.get(field).getAsString())).findFirst();
    }

    static JsonObject rec(String member, String field, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("userNo", member);
        o.addProperty(field, value);
        return o;
    }
}
