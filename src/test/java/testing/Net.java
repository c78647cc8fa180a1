package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telbelix.UpdateDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.Servers;

/** Test helper: the stand-in servers with empty stores, and waiting for the app's requests. */
public final class Net {

    public static void start() {
        Servers.start();
        Servers.health().store.clear();
        Servers.portal().store.clear();
        Servers.api().store.clear();
        Servers.ecg().store.clear();
    }

    /** Runs the main looper until done holds (requests answer on Task's threads), or fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like await, while the clock runs too (the Bluetooth links and the upload queue wait on it). */
    public static void run(BooleanSupplier done) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    /** Runs the upload queue the app started last (Robolectric runs no started service by itself). */
    public static void upload() {
        Application app = RuntimeEnvironment.getApplication();
        Intent upload = shadowOf(app).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(UpdateDataService.class.getName())) {
            upload = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(UpdateDataService.class, upload).create().startCommand(0, 1);
    }

    /** Waits for a toast and gives its text; the next call waits for a newer one. */
    public static String toast() {
        await(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** A JSON record from key, value pairs. */
    public static JsonObject rec(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }
}
