// Stand-in servers of one JVM, each started once on the port the app's URLs name; stubs/hosts
// points the host names at 127.0.0.1. Tests seed and inspect the servers' stores.
package stubs.server;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class Servers {

    private static final HealthServer HEALTH = new HealthServer(), API = new HealthServer(), ECG = new HealthServer();
    private static final PortalServer PORTAL = new PortalServer();
    private static final HealthServer FILES = new HealthServer(); // the portal's file server

    static {
        // Z002: the service directory, one record per service (serverName and its URLs).
        API.on("Z002", r -> API.store.list("service"));
        // The health-data calls, one registration per part of the app.
        BioHandlers.register(HEALTH);
        BpHandlers.register(HEALTH);
        HistoryHandlers.register(HEALTH);
        InfoHandlers.register(HEALTH);
        CareHandlers.register(HEALTH);
        NewsHandlers.register(HEALTH);
        ServiceHandlers.register(HEALTH);
        EcgHandlers.register(HEALTH);
        RiskHandlers.register(HEALTH);
        BpRecordHandlers.register(HEALTH);
        EcgCloudHandlers.register(ECG);
        PortalHandlers.register(PORTAL, FILES);
        DeviceHandlers.register(HEALTH);
    }

    /** health.example:8080, portal.example:8096, api.example:80, the ECG cloud on 443 (ports 80 and 443 need root). */
    public static synchronized void start() {
        try {
            HEALTH.start("127.0.0.1", 8080);
            PORTAL.start("127.0.0.1", 8096);
            API.start("127.0.0.1", 80);
            ECG.start("127.0.0.1", 443, EcgCloudHandlers.tls());
            FILES.start("127.0.0.1", 8090);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static HealthServer health() {
        return HEALTH;
    }

    public static PortalServer portal() {
        return PORTAL;
    }

    public static HealthServer api() {
        return API;
    }

    /** The ECG cloud, https on 443. */
    public static HealthServer ecg() {
        return ECG;
    }
}
