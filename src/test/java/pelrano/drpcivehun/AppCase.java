package pelrano.drpcivehun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test with the stand-in server on apiURL's and apiURLBackup's ports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    HttpServer primary;
    HttpServer backup;

    @Before
    public void startServer() throws Exception {
        ApiServer.wrongAnswers.clear();
        ApiServer.scores.clear();
        ApiServer.emails.clear();
        ApiServer.reports.clear();
        primary = ApiServer.start(8088);
        backup = ApiServer.start(8089);
        AppStart.createProviders();
    }

    @After
    public void stopServer() {
        primary.stop(0);
        backup.stop(0);
    }

    /** Runs the main looper, its clock moving with the real one, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idleFor(10);
        }
    }

    /** Runs the main looper for the given time, as the clock moves on. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** A server on apiURL's port that answers every request with the given error status. */
    static HttpServer refusing(int status) throws java.io.IOException {
        HttpServer refusing = HttpServer.create(new java.net.InetSocketAddress("localhost", 8088), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, 5);
            exchange.getResponseBody().write("nincs".getBytes());
            exchange.close();
        });
        refusing.start();
        return refusing;
    }

    /**
     * A server on apiURL's port that holds each request until the gate opens, then answers as the
     * backup does.
     */
    static HttpServer held(java.util.concurrent.CountDownLatch gate) throws java.io.IOException {
        HttpServer held = HttpServer.create(new java.net.InetSocketAddress("localhost", 8088), 0);
        held.createContext("/", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            byte[] body = new java.net.URL("http://localhost:8089" + exchange.getRequestURI()).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        held.start();
        return held;
    }

    /** The screen's download failed: networkError, whose OK leads back to the main menu. */
    static void leadsBack(Activity screen) throws InterruptedException {
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(screen.getString(R.string.networkError), message(dialog()));
        click(dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        next(screen, ChooseLearnActivity.class);
    }

    /** Volley's network threads now running. */
    static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** The dialog shown last, of either AlertDialog. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(Dialog dialog, int which) {
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
