// Stand-in server handler for the records of the framed BP meters: C078 sends the record's fields
// as headers and its waveform file as the multipart part "file"; the reading joins the member's
// other readings (kind "bp", under BpHandlers' names) with the path of the file kept.
package stubs.server;

public final class BpRecordHandlers {

    static void register(HealthServer s) {
        s.on("C078", r -> {
            if (r.file == null || r.file.length() == 0) {
                throw new Fail("0001", "没有测量记录文件");
            }
            r.params.put("file", r.file.getPath()); // kept with the reading as one more argument
            return BpHandlers.add(s, r, r.arg("mesureTime"), "userNo", "dev=deviceId", "deviceType", "shr", "dia",
                    "hr=heartRate", "lon=longitude", "lat=latitude", "file");
        });
    }
}
