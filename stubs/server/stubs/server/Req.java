// Stand-in server helper: one request as a handler sees it (envelope body, URL/form/text-part
// params, headers, and the first uploaded file saved under the server's temp dir).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.io.File;
import java.util.Map;

public class Req {

    public final String path, functionId;
    public final JsonObject body;
    public final Map<String, String> params;
    public final Headers headers;
    /** The first file part, or all null. */
    public final String fileName;
    public final byte[] fileBytes;
    public final File file;

    Req(String path, String functionId, JsonObject body, Map<String, String> params, Headers headers,
        String fileName, byte[] fileBytes, File file) {
        this.path = path;
        this.functionId = functionId;
        this.body = body;
        this.params = params;
        this.headers = headers;
        this.fileName = fileName;
        this.fileBytes = fileBytes;
        this.file = file;
    }

    /** An argument wherever the caller put it: envelope body, then params, then headers (uploads). */
    public String arg(String key) {
        JsonElement e = body.get(key);
        if (e != null && !e.isJsonNull()) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        String v = params.get(key);
        return v != null ? v : headers.getFirst(key);
    }
}
