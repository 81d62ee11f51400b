/*
 * Drives BasePlayerActivity and BasePlayerGameActivity under Robolectric and checks what reaches
 * the SDK agents and Unity. Every Unity check reads lines that UnityPlayer logs under the tag
 * "Unity" as "object.method: message" through TestSupport.logs, so assertions compare exact text.
 * setUp starts a new player activity and waits for its agents before each test. The Recording*
 * agents are picked up as module classes and record what they get. TestSupport.link returns the
 * path that an agent's later messages are logged under.
 */
package com.dallania.sdkbridge;

import static com.dallania.TestSupport.link;
import static com.dallania.TestSupport.logs;
import static com.dallania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;

import com.dallania.sdkbridge.audio.IAudioFocusAgent;
import com.dallania.sdkbridge.config.AndroidSdkType;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.config.UserInfo;
import com.dallania.util.SPUtil;
import com.renvitix.sdk.agent.RecordingApplication;
import com.renvitix.sdk.agent.RecordingCallback;
import com.renvitix.sdk.agent.RecordingPayAgent;
import com.renvitix.sdk.agent.RecordingSpecialAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Application app;
    /**
     * Started anew by setUp before each test, already past agent creation.
     */
    private BasePlayerActivity player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        player = start(BasePlayerActivity.class);
    }

    /** Starts the activity and waits until its own agents are created and Unity is told. */
    private static <T extends Activity & IAudioFocusAgent> T start(Class<T> type) throws InterruptedException {
        // The log keeps lines from earlier activities too, so the count taken before starting lets
        // the wait see this activity's own agent-created message.
        int created = Collections.frequency(logs("Unity"), "AgentHub.recvAndroidAgentCreated: ");
        T activity = Robolectric.buildActivity(type).setup().get();
        // Agents and the Unity message may appear after setup() returns, so the wait needs both
        // the audio focus agent and a new agent-created line.
        waitUntil(() -> activity.getAudioFocusAgent() != null
                && Collections.frequency(logs("Unity"), "AgentHub.recvAndroidAgentCreated: ") > created);
        return activity;
    }

    @Test
    public void playerActivitiesLoadConfigFindAgentsAndTellUnity() throws Exception {
        // Clearing gameId shows that starting the game activity loads the config again instead of
        // keeping the value from application start.
        SdkConfig.getInstance().gameId = null;
        BasePlayerGameActivity game = start(BasePlayerGameActivity.class);
        assertEquals("1001", SdkConfig.getInstance().gameId);
        assertSame(game, UnityPlayer.currentActivity);
        assertTrue(game.payAgents.get(0) instanceof RecordingPayAgent);
        assertTrue(game.specialAgents.get(0) instanceof RecordingSpecialAgent);
        // Account and ad agents are expected to be nested classes of the activity itself, while
        // pay and special agents are the recording module classes.
        assertEquals(BasePlayerGameActivity.class, game.accountAgents.get(0).getClass().getEnclosingClass());
        assertEquals(BasePlayerGameActivity.class, game.adAgents.get(0).getClass().getEnclosingClass());
        assertEquals(4, game.agents.size());

        // The player from setUp must have found the same kinds, with its own nested account and ad
        // agents.
        assertTrue(player.payAgents.get(0) instanceof RecordingPayAgent);
        assertTrue(player.specialAgents.get(0) instanceof RecordingSpecialAgent);
        assertEquals(BasePlayerActivity.class, player.accountAgents.get(0).getClass().getEnclosingClass());
        assertEquals(BasePlayerActivity.class, player.adAgents.get(0).getClass().getEnclosingClass());
        assertEquals(4, player.agents.size());
    }

    @Test
    public void applicationForwardsToItsModules() {
        // The module's listener was built while the application started, so only attach and create
        // are recorded before the test calls anything.
        List<String> events = RecordingApplication.last.events;
        assertEquals(Arrays.asList("attachBaseContext", "create"), events);
        // Each Application callback below must be forwarded in this order, with trimMemory's level
        // kept, giving "trimMemory 20".
        app.onConfigurationChanged(new Configuration());
        app.onLowMemory();
        app.onTrimMemory(20);
        app.onTerminate();
        assertEquals(Arrays.asList("attachBaseContext", "create", "configurationChanged", "lowMemory", "trimMemory 20", "terminate"), events);
    }

    @Test
    public void linkedAgentsTalkToTheirPathAndInitReportsSuccess() throws Exception {
        // Looked up by class name; before linking, its success message is logged as sent before
        // linked instead of reaching a game object.
        RecordingPayAgent pay = (RecordingPayAgent) player.getAgent(RecordingPayAgent.class.getName());
        pay.sendPaySuccess("o1", "gem", null);
        assertTrue(logs("Unity").contains("Try sendMessage to UnityAgent before linked: " + RecordingPayAgent.class.getName()));

        // An agent stays findable among the unlinked by class name until linked; afterwards its
        // path does not find it there.
        assertSame(pay, player.getUnlinkAgent(RecordingPayAgent.class.getName()));
        String path = link(pay);
        assertNull(player.getUnlinkAgent(path));
        RecordingSpecialAgent special = (RecordingSpecialAgent) player.getAgent(RecordingSpecialAgent.class.getName());
        // Init must report success to Unity under the linked path and call the special agent's
        // init once, with an empty params string.
        player.callInitSdk();
        assertTrue(logs("Unity").contains(path + ".recvSdkInitSuccess: "));
        assertEquals(Collections.singletonList("init "), special.calls);
    }

    @Test
    public void userInfoIsMergedAndSpecialAgentsAreTold() {
        // userInfo is static and outlives each activity, so it is reset to a new UserInfo here.
        BasePlayerActivity.userInfo = new UserInfo();
        // Keys that UserInfo lacks, such as Unknown, must not break the parse.
        player.callEnterServer("{\"UserId\":\"u1\",\"RoleName\":\"hero\",\"Unknown\":1}");
        // The empty UserId leaves u1 in place, invalid JSON changes nothing yet still reaches the
        // agents, and RoleLevel goes from 1 to 2.
        player.callCreateRole("{\"UserId\":\"\",\"RoleLevel\":\"1\"}");
        player.callEnterGame("not json");
        player.callRoleLevelUp("{\"RoleLevel\":\"2\"}");
        assertEquals("u1", BasePlayerActivity.userInfo.UserId);
        assertEquals("hero", BasePlayerActivity.userInfo.RoleName);
        assertEquals("2", BasePlayerActivity.userInfo.RoleLevel);
        RecordingSpecialAgent special = (RecordingSpecialAgent) player.specialAgents.get(0);
        assertEquals(Arrays.asList("callEnterServer", "callCreateRole", "callEnterGame", "callRoleLevelUp"), special.calls);

        // The only agent returns an empty channelId; after a second agent returning "channel" is
        // added, that value is the answer even though the first still returns an empty string.
        assertEquals("", player.callGetChannelId());
        RecordingSpecialAgent second = new RecordingSpecialAgent();
        second.channelId = "channel";
        player.specialAgents.add(second);
        assertEquals("channel", player.callGetChannelId());
        // No agent here supplies a channel tag, so it comes back empty.
        assertEquals("", player.callGetChannelTag());
    }

    @Test
    public void payRunsForPayableProductsAndResultsReachUnity() throws Exception {
        RecordingPayAgent pay = (RecordingPayAgent) player.payAgents.get(0);
        String path = link(pay);
        // Only "gem" is payable for this agent: o1 reaches doPay, while o2 with "coin" goes to
        // onUnPayable.
        pay.callPay("o1", "gem", "", "", "");
        pay.callPay("o2", "coin", "", "", "");
        assertEquals(Arrays.asList("doPay o1 gem", "onUnPayable coin"), pay.calls);

        // Extra info follows a second semicolon when non-null, even when empty as for the cancel;
        // null leaves it off, as the fail and unknown lines show.
        pay.sendPaySuccess("o1", "gem", "x");
        pay.sendPayFail("o1", "gem", null);
        pay.sendPayCancel("o1", "gem", "");
        pay.sendPayUnknown("o1", "gem", null);
        assertTrue(logs("Unity").containsAll(Arrays.asList(path + ".recvPaySuccess: o1;gem;x", path + ".recvPayFail: o1;gem",
                path + ".recvPayCancel: o1;gem;", path + ".recvPayUnknown: o1;gem")));

        // Logout is expected to send recvLogout with "bye" and then set_uid with an empty value,
        // as the last two Unity lines.
        String account = link(player.getDefaultAccountAgent());
        player.getDefaultAccountAgent().sendLogout("bye");
        List<String> unity = logs("Unity");
        assertEquals(Arrays.asList(account + ".recvLogout: bye", account + ".set_uid: "), unity.subList(unity.size() - 2, unity.size()));
    }

    @Test
    public void audioFocusIsAskedReportedAndGivenBack() throws InterruptedException {
        // The shadow keeps the focus request, so the test can call its listener directly.
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        assertTrue(player.callRequestAudioFocus());
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
        // Full focus gain is asked for, not a transient one.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);

        // Each change must reach Unity as its integer code: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK is
        // -3 and AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE is 4.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        // Results may arrive after the listener returns, so the test waits before reading.
        waitUntil(() -> logs("Unity").size() >= 4);
        List<String> unity = logs("Unity");
        // A -2, the AUDIOFOCUS_LOSS_TRANSIENT code, is expected to follow the gain of 4.
        assertEquals(Arrays.asList("AgentHub.recvAudioFocusResult: -3", "AgentHub.recvAudioFocusResult: 4", "AgentHub.recvAudioFocusResult: -2"),
                unity.subList(unity.size() - 3, unity.size()));

        // Abandoning must hand back the very listener used for the request.
        player.callAbandonAudioFocus();
        assertSame(listener, audio.getLastAbandonedAudioFocusListener());
        // A failed request response must make callRequestAudioFocus return false.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(player.callRequestAudioFocus());
    }

    @Test
    public void lifecycleReachesEveryAgent() throws Exception {
        // Each callback below must reach every agent's lifecycle callback in this order; the check
        // compares only the last sixteen events, since events from setup() come first.
        player.onActivityResult(1, Activity.RESULT_OK, null);
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        player.onAttachedToWindow();
        player.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        player.onNewIntent(new Intent());
        // Permission results are also sent to Unity as JSON mapping each permission to its grant
        // result, here CAMERA to 0.
        player.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        player.onRestoreInstanceState(new Bundle());
        player.onSaveInstanceState(new Bundle());
        player.onWindowFocusChanged(true);
        player.onPause();
        player.onStop();
        player.onRestart();
        player.onStart();
        player.onResume();
        player.onBackPressed();
        player.onDestroy();
        List<String> expected = Arrays.asList("onActivityResult", "dispatchTouchEvent", "onAttachedToWindow", "onConfigurationChanged",
                "onNewIntent", "onRequestPermissionsResult", "onRestoreInstanceState", "onSaveInstanceState", "onWindowFocusChanged",
                "onPause", "onStop", "onRestart", "onStart", "onResume", "onBackPressed", "onDestroy");
        for (AndroidAgent agent : Arrays.<AndroidAgent>asList(player.payAgents.get(0), player.specialAgents.get(0))) {
            List<String> events = ((RecordingCallback) agent.lifeCycleCallback).events;
            assertEquals(expected, events.subList(events.size() - expected.size(), events.size()));
        }
        assertTrue(logs("Unity").contains("AgentHub.recvRequestPermissionsResult: {\"requestCode\":3,\"results\":{\"android.permission.CAMERA\":0}}"));
        assertTrue(logs("Unity").contains("AgentHub.recvConfigurationChanged: "));

        assertFalse(logs("Unity").contains("windowFocusChanged: true"));
        // Listing this app's package under HWCarPackages makes onResume pass window focus to the
        // Unity player, which it did not do before.
        SdkConfig.getInstance().appParams.put("HWCarPackages", app.getPackageName());
        player.onResume();
        assertTrue(logs("Unity").contains("windowFocusChanged: true"));
    }

    @Test
    public void deviceAndGameFactsForUnity() throws Exception {
        // The ID is read once and kept: changing the setting afterwards still returns id-1.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        assertEquals("id-1", BasePlayerActivity.getAndroidID());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id-2");
        assertEquals("id-1", BasePlayerActivity.getAndroidID());

        // callSetGameVersion replaces the version that is returned from then on.
        assertEquals("1.1.1", player.callGetGameVersion());
        player.callSetGameVersion("2.0.3");
        assertEquals("2.0.3", player.callGetGameVersion());

        // Empty until old_order_list is stored through SPUtil, then that string is returned
        // unchanged.
        assertEquals("", player.callGetOldHistoryOrderList());
        SPUtil.put(app, "old_order_list", "o1;o2");
        assertEquals("o1;o2", player.callGetOldHistoryOrderList());

        RecordingSpecialAgent special = (RecordingSpecialAgent) player.specialAgents.get(0);
        // Returns the static canShowExitDialog and, only when it is true, calls the special
        // agent's callShowExitDialog; it is reset so later tests start false.
        assertFalse(player.callCanShowExitDialog());
        BasePlayerActivity.canShowExitDialog = true;
        assertTrue(player.callCanShowExitDialog());
        BasePlayerActivity.canShowExitDialog = false;
        assertEquals(Collections.singletonList("callShowExitDialog"), special.calls);

        SdkConfig config = SdkConfig.getInstance();
        // Channel params are read per SDK type from the app's config: a present key gives its
        // value, while a missing key or a type without that param gives an empty string.
        assertEquals("sample-public-key", config.preReadChannelParam(app, AndroidSdkType.GOOGLE_PLAY, "publicKey"));
        assertEquals("", config.preReadChannelParam(app, AndroidSdkType.GOOGLE_PLAY, "missing"));
        assertEquals("", config.preReadChannelParam(app, AndroidSdkType.ALIPAY, "publicKey"));
        // System assets lack the app's config file, so a new SdkConfig reading through this
        // context must also give an empty string instead of failing.
        Context noConfig = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertEquals("", new SdkConfig().preReadChannelParam(noConfig, AndroidSdkType.GOOGLE_PLAY, "publicKey"));
    }
}
