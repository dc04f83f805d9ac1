package com.dalnovo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalnovo.inf.QACallback;
import com.obrelin.stub.CsServer;

import java.util.function.BooleanSupplier;

/** The stub server for the tests, on the ports the app's settings name, and ways to wait on it. */
public final class TestServer {
    private static CsServer server;

    /** A freshly seeded server. */
    public static CsServer start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new CsServer(CsServer.HTTP_PORT, CsServer.CHAT_PORT).start();
        return server;
    }

    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until done holds (background work reports through it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs the account in to game 16568 the way the demo does, and waits for the token. */
    public static void signIn(Context context, String account) throws InterruptedException {
        final boolean[] done = {false};
        CSSDK.getInstance(context).getToken("YOUR_APP_ID", "16568", account, "ly", "YOUR_APP_KEY", "100", account,
                "123", "98574", "en", new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        done[0] = true;
                    }

                    @Override
                    public void onFail(Object o) {
                        throw new AssertionError("sign-in refused: " + o);
                    }
                });
        waitFor(() -> done[0]);
    }
}
