/*
 * Runs the real start sequence under Robolectric and prints each stage. Each wait idles the main
 * looper until the next visible effect appears: the consent layout, the launcher finishing, then
 * an agent-created message in the Unity log. Robolectric only records started activities, so the
 * game activity is built from the launcher's recorded intent. The printed field carries over
 * between stages, so each Unity message is printed once, under the stage that produced it.
 */
package com.dallania.sdkbridge;

import static com.dallania.TestSupport.link;
import static com.dallania.TestSupport.logs;
import static com.dallania.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.dallania.TestSupport;
import com.dallania.privacy.server.PrivacyConfigServer;
import com.dallania.privacyagent.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README): the agreement-config stand-in serves
 * stubs/server/configs, the manifest's launcher starts, the first screen is printed, the user
 * agrees, and once the game activity runs this plays Unity's part: it links each agent found and
 * calls callInitSdk. Each message Unity is sent is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Index of the next Unity log entry to print; it only grows, so each entry is printed once
     * across the three printUnityMessages calls.
     */
    private int printed;

    @Test
    public void start() throws Exception {
        // The server sits on the privacyUrl port and starts each run with no configs and an empty
        // request log.
        PrivacyConfigServer server = TestSupport.server();
        server.load(new File("stubs/server/configs"));
        try {
            // Resolving MAIN/LAUNCHER within this package picks whatever activity the manifest
            // marks as launcher, so no class is named here.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            // setup runs create, start, postCreate, resume and visible, so the launcher's start-up
            // work begins here.
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                    .setup().get();
            System.out.println("Launcher: " + activity.getClass().getName());
            // The config arrives asynchronously, and requiring btn_enter tells the consent layout
            // apart from any dialog shown before it.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("First screen: " + text(dialog, R.id.tv_note));
            System.out.println("  " + text(dialog, R.id.tv_privacy_tips).trim());
            System.out.println("  [" + text(dialog, R.id.btn_exit) + "]  [" + text(dialog, R.id.btn_enter) + "]");
            printUnityMessages();

            System.out.println("Pressing [" + text(dialog, R.id.btn_enter) + "]");
            // Pressing the right-hand button is expected to finish the launcher, and only after
            // that is its next started intent read.
            dialog.findViewById(R.id.btn_enter).performClick();
            waitUntil(activity::isFinishing);
            // Robolectric records startActivity instead of launching it, so the game activity is
            // built from this intent by hand.
            Intent game = shadowOf(activity).getNextStartedActivity();
            BasePlayerActivity player = Robolectric.buildActivity(Class.forName(game.getComponent().getClassName())
                    .asSubclass(BasePlayerActivity.class), game).setup().get();
            System.out.println("Game activity: " + player.getClass().getName());
            // Waits for the first Unity log entry containing recvAndroidAgentCreated before
            // reading player.agents.
            waitUntil(() -> logs("Unity").stream().anyMatch(m -> m.contains("recvAndroidAgentCreated")));
            printUnityMessages();

            // link calls callLinkAgent reflectively with the agent's class name, as Unity would
            // through JNI.
            for (AndroidAgent agent : player.agents) {
                System.out.println("Unity links " + link(player.getUnlinkAgent(agent.getClass().getName())));
            }
            System.out.println("Unity calls callInitSdk");
            player.callInitSdk();
            printUnityMessages();
        } finally {
            // Stopping in finally frees the port even when a wait times out.
            server.stop();
        }
    }

    /**
     * Every id passed here must be a TextView in the dialog; a missing view throws
     * NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void printUnityMessages() {
        List<String> messages = logs("Unity");
        for (; printed < messages.size(); printed++) {
            System.out.println("Unity was sent: " + messages.get(printed));
        }
    }
}
