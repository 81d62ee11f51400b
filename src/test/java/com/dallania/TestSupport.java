/*
 * Shared helpers for Robolectric tests: one config server kept in a static field, a wait that
 * idles the main looper, reflective agent linking, and reading ShadowLog messages by tag.
 */
package com.dallania;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallania.privacy.server.PrivacyConfigServer;
import com.dallania.sdkbridge.AndroidAgent;
import com.dallania.sdkbridge.BasePlayerApplication;
import com.dallania.sdkbridge.config.SdkConfig;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

public class TestSupport {
    /**
     * Kept after the first call, so later calls reuse it instead of binding the port again.
     */
    private static PrivacyConfigServer server;

    /** The agreement-config stand-in on the port of the shipped privacyUrl, emptied. */
    public static PrivacyConfigServer server() throws Exception {
        if (server == null) {
            String url = SdkConfig.getInstance().preReadParam("privacyUrl", BasePlayerApplication.application);
            server = new PrivacyConfigServer(new URL(url).getPort());
        }
        // Clearing on every call keeps one test's configs and request log out of the next.
        server.configs.clear();
        server.requests.clear();
        return server;
    }

    /** Idles the main looper until condition holds, failing after 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs work posted to the main thread, such as results handed back by
            // background tasks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last idle
            // still passes; fail throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // The pause lets background threads finish work that they will post next.
            Thread.sleep(10);
        }
    }

    /** Links agent as Unity does through JNI, at its class name. */
    public static String link(AndroidAgent agent) throws Exception {
        // getDeclaredMethod finds callLinkAgent whatever its access, setAccessible permits the
        // call, and invoke still dispatches to any override.
        Method callLinkAgent = AndroidAgent.class.getDeclaredMethod("callLinkAgent", String.class, String.class);
        callLinkAgent.setAccessible(true);
        // The class name serves as the link key, and "{}" is an empty JSON argument.
        callLinkAgent.invoke(agent, agent.getClass().getName(), "{}");
        return agent.getClass().getName();
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // The list holds every entry logged for the tag so far, so it grows between calls and
        // callers keep their own position.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
