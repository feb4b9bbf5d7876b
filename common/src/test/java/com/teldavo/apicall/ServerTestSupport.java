/*
 * Base class for Robolectric tests. Before each test it starts a fresh ApiServerStub on a free
 * port without encryption and builds a bare Activity, and after each test it stops the server. Its
 * helpers build ordered parameter maps and drive the main looper so that asynchronous callbacks
 * can be awaited; shownUntilCallback uses that wait to check a progress dialog's lifetime.
 */
package com.teldavo.apicall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.teldavo.apicall.stub.ApiServerStub;

import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the server stand-in and an Activity for the tests of both libraries. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestSupport {
    protected ApiServerStub server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        // A null key gives a plain-text server; subclasses can call start with a key for an
        // encrypted one.
        server = start(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static ApiServerStub start(String encryptionKey) throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl reports the one chosen.
        ApiServerStub stub = new ApiServerStub(0, encryptionKey);
        stub.start();
        return stub;
    }

    protected static LinkedHashMap<String, Object> params(Object... pairs) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate name and value, e.g. params("name", "t") gives {name=t}; an odd
        // count throws ArrayIndexOutOfBoundsException, and a repeated name keeps its first
        // position with the last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Idles the main looper, where the callbacks come, until the callback has come. */
    protected static void awaitCallback(BooleanSupplier called) {
        // Fails after 15 seconds; idling runs callbacks posted to the main looper, and the sleep
        // gives background threads time to post them.
        long end = System.currentTimeMillis() + 15000;
        while (!called.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no callback", called.getAsBoolean());
    }

    /** The dialog that a request shows, or null, after checking that it stays up until the callback. */
    protected static Dialog shownUntilCallback(Runnable execute, BooleanSupplier called) {
        // Counting beforehand keeps a dialog from an earlier call from being taken for this one.
        int shown = ShadowDialog.getShownDialogs().size();
        execute.run();
        Dialog dialog = ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
        assertTrue(dialog == null || dialog.isShowing());
        awaitCallback(called);
        // The callback must come only after the dialog is dismissed.
        assertTrue(dialog == null || !dialog.isShowing());
        return dialog;
    }
}
