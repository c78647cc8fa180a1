// Stand-in server handlers of the portal: the members ("member", by plain memberBid) with their
// profile and certification (HWW003005001), the login page, the tab pages and the member's
// certification page as plain HTML whose links carry the app's keywords, the file uploads kept per member
// ("file", by name) and served back by the file server at the path returned, and updatePhotoPath.
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class PortalHandlers {

    /** The post-login link into the app; its memberBid is the plain member id. */
    public static final String DEEP_LINK = "com.evmelor.portal://main?memberBid=";

    static void register(PortalServer s, HealthServer files) {
        // HWW003005001: the member's profile and certification status.
        s.on("HWW003005001", r -> {
            JsonObject o = new JsonObject();
            o.add("data", member(s, PortalServer.member(r)));
            return o;
        });
        s.onPath("/login/login", r -> {
            List<JsonObject> m = s.store.find("member", "cellphone", r.arg("cellphone"));
            if (!m.isEmpty() && m.get(0).has("password") && m.get(0).get("password").getAsString().equals(r.arg("password"))) {
                String link = DEEP_LINK + m.get(0).get("memberBid").getAsString();
                return page("登录", "<a id=\"enter\" href=\"" + link + "\">进入</a><script>location.href='" + link + "'</script>");
            }
            return page("登录", (r.arg("cellphone") == null ? "" : "<p>手机号或密码错误</p>")
                    + "<form method=\"post\"><input name=\"cellphone\"><input name=\"password\" type=\"password\">"
                    + "<button>登录</button></form>");
        });
        s.onPath("/index", r -> page("首页", links("ecg", "bloodSugar", "urineSugar", "uricAcid", "cholesterol",
                "myDevices", "mainchat", "scan") + "<a href=\"/publicservice/healthRecord/1\">健康档案</a>"));
        s.onPath("/publicservice/index", r -> page("服务", "<a href=\"/familyDoctor/myFamily\">我的盟友</a>"
                + "<a href=\"/onlinePay/loadHospitalListPage\">一键缴费</a>"));
        s.onPath("/healthKnowledge/healthknow", r -> page("资讯", "<a href=\"/healthKnowledge/list\">健康知识</a>"));
        s.onPath("/myaccount/mybasic", r -> page("我的", links("verified") + "<a href=\"/myaccount/setting\">设置</a>"));
        s.onPath("/myaccount/setting", r -> page("设置", links("gologinpage")));
        // The certification page (Configs.getNoCertiUrl; its path starts with "//"): the member's
        // status, with the link to certify while not certified ("0").
        s.onPath("//myaccount/verified", r -> {
            JsonObject m = member(s, PortalServer.member(r));
            return m.has("status") && m.get("status").getAsString().equals("0") ? page("实名认证", "<p>已实名认证</p>")
                    : page("实名认证", "<p>您还未实名认证</p>" + links("verified"));
        });
        // An upload: {"body":{"data":{"path":...}}}, images (PNG or JPEG) only.
        s.onPath("/fileService/uploadfile", r -> {
            String owner = PortalServer.decrypt(r.arg("owner"));
            JsonObject o = new JsonObject(), head = new JsonObject(), body = new JsonObject();
            boolean image = InfoHandlers.image(r);
            head.addProperty("respCode", image ? "0000" : "0001");
            head.addProperty("respMsg", image ? "" : "请上传图片");
            if (image) {
                JsonObject f = new JsonObject(), data = new JsonObject();
                f.addProperty("name", r.file.getName());
                f.addProperty("file", r.file.getPath());
                f.addProperty("owner", owner);
                f.addProperty("fileType", r.arg("fileType"));
                s.store.add("file", "name", f);
                data.addProperty("path", "/file?name=" + r.file.getName());
                body.add("data", data);
            }
            o.add("respHead", head);
            o.add("body", body);
            return o;
        });
        // Keeps the head photo (Photo) or the certification photos with the new status; answered
        // for both readers: respHead.respCode, and state with msg.
        s.onPath("/fileService/updatePhotoPath", r -> {
            String id = PortalServer.member(r);
            JsonObject change = new JsonObject();
            if (r.arg("Photo") != null) {
                change.addProperty("photo", PortalServer.decrypt(r.arg("Photo")));
            }
            if (r.arg("status") != null) {
                change.addProperty("status", r.arg("status"));
                change.addProperty("certPhotoP", PortalServer.decrypt(r.arg("certPhotoP")));
                change.addProperty("certPhoneN", PortalServer.decrypt(r.arg("certPhoneN")));
            }
            boolean known = s.store.update("member", "memberBid", id, change) > 0;
            JsonObject o = new JsonObject(), head = new JsonObject();
            head.addProperty("respCode", known ? "0000" : "0022");
            head.addProperty("respMsg", known ? "" : "用户不存在");
            o.add("respHead", head);
            o.addProperty("state", known ? 0 : 1);
            if (!known) {
                o.addProperty("msg", "用户不存在");
            }
            return o;
        });
        // The file server (Configs.URLIMAGE): an upload's bytes at the path it returned.
        files.onPath("/fileserver/file", r -> Files.readAllBytes(Paths.get(
                s.store.find("file", "name", r.arg("name")).get(0).get("file").getAsString())));
    }

    static JsonObject member(HealthServer s, String memberBid) {
        List<JsonObject> l = s.store.find("member", "memberBid", memberBid);
        if (l.isEmpty()) {
            throw new Fail("0022", "用户不存在");
        }
        return l.get(0);
    }

    /** Links into the app, one per keyword the app's URL bridge knows. */
    static String links(String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            b.append("<a href=\"com.evmelor.portal://").append(k).append("\">").append(k).append("</a>");
        }
        return b.toString();
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }
}
