// Stand-in server handlers for the cloud devices: the devices the service knows (kind "device",
// seeded: deviceSerial, deviceType, deviceDesc, deviceNo, deviceIndex) and the member each is bound
// to, and per device its settings ("deviceSet"), Wi-Fi ("wifi"), safe island ("island") and the
// positions it reported ("position", seeded as a device would report them); the phone positions
// the members send are kept in "phone".
package stubs.server;

import static stubs.server.CareHandlers.member;
import static stubs.server.CareHandlers.rec;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

public final class DeviceHandlers {

    static final String[] SETTINGS = {"bpAlarmFlag", "bpAlarm1", "bpAlarm2", "bpAlarm3", "mediAlarmFlag", "mediAlarm1",
            "mediAlarm2", "mediAlarm3", "mediAlarm4", "mediAlarm5", "bp24Flag", "bp24Time1", "bp24Time2", "bp24Time3", "bp24Time4"};

    static void register(HealthServer s) {
        Store st = s.store;
        // C086: binds the device of this serial to the member; one member a device.
        s.on("C086", r -> {
            String member = member(r);
            JsonObject d = device(st, "deviceSerial", r.arg("deviceSerial"));
            if (bound(d) != null) {
                throw new Fail("0031", "该设备已被绑定");
            }
            st.update("device", "deviceSerial", r.arg("deviceSerial"), rec("memberNo", member));
            return rec("deviceDesc", d.get("deviceDesc").getAsString());
        });
        s.on("C087", r -> st.find("device", "memberNo", member(r)));
        s.on("C088", r -> {
            JsonObject unbound = new JsonObject();
            unbound.add("memberNo", JsonNull.INSTANCE);
            st.update("device", "deviceNo", own(st, r).get("deviceNo").getAsString(), unbound);
            return null;
        });
        // A device's settings (none set at first), replaced whole on each save.
        s.on("C089", r -> {
            List<JsonObject> l = st.find("deviceSet", "key", key(st, r));
            return l.isEmpty() ? rec("key", key(st, r)) : l.get(0);
        });
        s.on("C090", r -> {
            String key = key(st, r);
            JsonObject o = rec("key", key);
            for (String f : SETTINGS) {
                if (r.arg(f) != null) {
                    o.addProperty(f, r.arg(f));
                }
            }
            st.delete("deviceSet", "key", key);
            return st.add("deviceSet", "key", o);
        });
        // The safe island: off and without a centre until one is set; it turns on only with a centre.
        s.on("C091", r -> {
            String no = device(st, "deviceNo", r.arg("deviceNo")).get("deviceNo").getAsString();
            List<JsonObject> l = st.find("island", "deviceNo", no);
            return l.isEmpty() ? rec("deviceNo", no, "address", "", "settingSafeIslandFlag", "0") : l.get(0);
        });
        s.on("C092", r -> island(st, r, rec("address", r.arg("address"), "safeIslandLatitude", r.arg("safeIslandLatitude"),
                "safeIslandLongitude", r.arg("safeIslandLongitude"), "safeIslandVerifyRadius", r.arg("safeIslandVerifyRadius"))));
        s.on("C093", r -> {
            String flag = String.valueOf(r.arg("settingSafeIslandFlag"));
            if (!flag.matches("[01]")) {
                throw new Fail("0022", "参数错误");
            }
            List<JsonObject> l = st.find("island", "deviceNo", r.arg("deviceNo"));
            if (flag.equals("1") && (l.isEmpty() || !l.get(0).has("safeIslandLatitude"))) {
                throw new Fail("0033", "请先设置安全岛");
            }
            return island(st, r, rec("settingSafeIslandFlag", flag));
        });
        // The phone's position, and the last position any device of the member reported.
        s.on("C094", r -> st.add("phone", "id", rec("memberNo", member(r), "latitude", r.arg("latitude"), "longitude", r.arg("longitude"))));
        s.on("C095", r -> {
            JsonObject last = null;
            for (JsonObject d : st.find("device", "memberNo", member(r))) {
                List<JsonObject> l = st.find("position", "deviceNo", d.get("deviceNo").getAsString());
                if (!l.isEmpty()) {
                    last = l.get(l.size() - 1);
                }
            }
            if (last == null) {
                throw new Fail("0032", "设备暂无定位信息");
            }
            return last;
        });
        // The Wi-Fi network a device is to join, by serial; a name is required.
        s.on("C084", r -> {
            List<JsonObject> l = st.find("wifi", "deviceSerial", device(st, "deviceSerial", r.arg("deviceSerial")).get("deviceSerial").getAsString());
            return l.isEmpty() ? null : l.get(0);
        });
        s.on("C085", r -> {
            String serial = device(st, "deviceSerial", r.arg("deviceSerial")).get("deviceSerial").getAsString();
            if (r.arg("wifiName") == null || r.arg("wifiName").isEmpty()) {
                throw new Fail("0022", "请输入网络名称");
            }
            st.delete("wifi", "deviceSerial", serial);
            return st.add("wifi", "deviceSerial", rec("deviceSerial", serial, "wifiName", r.arg("wifiName"), "wifiPassword", r.arg("wifiPassword")));
        });
    }

    static JsonObject device(Store st, String field, String value) {
        List<JsonObject> l = st.find("device", field, value);
        if (l.isEmpty()) {
            throw new Fail("0031", "设备不存在");
        }
        return l.get(0);
    }

    /** The member's bound device of the request's deviceNo. */
    static JsonObject own(Store st, Req r) {
        JsonObject d = device(st, "deviceNo", r.arg("deviceNo"));
        if (!member(r).equals(bound(d))) {
            throw new Fail("0031", "没有该设备");
        }
        return d;
    }

    static String key(Store st, Req r) {
        return device(st, "deviceNo", r.arg("deviceNo")).get("deviceNo").getAsString() + "/" + r.arg("deviceIndex");
    }

    static Object island(Store st, Req r, JsonObject changes) {
        String no = device(st, "deviceNo", r.arg("deviceNo")).get("deviceNo").getAsString();
        if (st.update("island", "deviceNo", no, changes) == 0) {
            changes.addProperty("deviceNo", no);
            st.add("island", "deviceNo", changes);
        }
        return null;
    }

    /** The member the device is bound to, or null. */
    static String bound(JsonObject d) {
        return d.has("memberNo") && !d.get("memberNo").isJsonNull() ? d.get("memberNo").getAsString() : null;
    }
}
