/*
 * Robolectric tests of the launch-time consent flow against a local config server. setUp drops the
 * PrivacySDK singleton and empties the server, launch builds MainActivity and captures the new
 * singleton, and each test puts a config() answer under gameId "1001". The preference keys
 * sp_privacy and current_id hold the consent flag and the config id last recorded. The tests cover
 * the first dialog and its links, agreeing, returning users, failed fetches with retry, agreement
 * pages, cancel and revoke from the game, cached reads, a config with no consent step, and PDns
 * routing.
 */
package com.dallania.privacy;

import static com.dallania.TestSupport.logs;
import static com.dallania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.view.ViewGroup;

import com.dallania.TestSupport;
import com.dallania.privacy.server.PrivacyConfigServer;
import com.dallania.privacyagent.R;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.util.SPUtil;
import com.renvitix.worldofkungfu.gp.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * link() finds spans by this text's offsets through indexOf, so each agreement name must occur
     * in it only once.
     */
    private static final String TEXT = "Please read 《Terms》, 《Privacy》 and 《Ads》.";
    private PrivacyConfigServer server;
    private Application app;
    private PrivacySDK sdk;

    /**
     * The three agreements give one case each: Terms has a URL, Privacy an empty URL, and Ads
     * isAuthorized false.
     */
    private static String config(String id, boolean modalVisible) {
        return "{\"id\":\"" + id + "\",\"modalConfig\":{\"modalVisible\":" + modalVisible + ",\"title\":\"Title\","
                + "\"text\":\"" + TEXT + "\",\"exitButton\":\"Exit\",\"cancelButton\":\"Cancel\",\"agreeButton\":\"Agree\","
                + "\"disagreeButton\":\"Revoke\",\"warningDesc\":\"WarnText\",\"warningTitle\":\"WarnTitle\","
                + "\"resetAndExitButton\":\"ResetExit\"},\"agreements\":["
                + "{\"name\":\"《Terms》\",\"url\":\"https://example.com/terms\",\"isAuthorized\":true},"
                + "{\"name\":\"《Privacy》\",\"url\":\"\",\"isAuthorized\":true},"
                + "{\"name\":\"《Ads》\",\"url\":\"https://example.com/ads\",\"isAuthorized\":false}]}";
    }

    @Before
    public void setUp() throws Exception {
        // The SDK is a static singleton; clearing it makes each launch build a fresh one instead
        // of reusing views and state from an earlier test.
        PrivacySDK.instance = null;
        app = RuntimeEnvironment.getApplication();
        // The server comes back with no config for any gameId, so each test supplies its own
        // answer.
        server = TestSupport.server();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read after setup because the launch is what creates this test's SDK instance.
        sdk = PrivacySDK.getInstance();
        return activity;
    }

    /** Launches and waits until the consent or no-network dialog shows. */
    private MainActivity launchToDialog() throws InterruptedException {
        // Counting the dialogs already shown makes the wait need a new PrivacyDialog rather than
        // one left over from an earlier launch in the same test.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity activity = launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog && ShadowDialog.getShownDialogs().size() > shown);
        return activity;
    }

    private Intent assertEntersGame(MainActivity activity) throws InterruptedException {
        // Entering the game finishes MainActivity, and the started intent is then read from
        // Robolectric's record.
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasePlayerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private ClickableSpan link(String name) {
        Spanned text = (Spanned) sdk.tv_privacy_tips.getText();
        // The shown text starts with TEXT unchanged, so offsets carry over: "《Terms》" begins at 12
        // and the spans are searched over 12 to 19.
        int start = TEXT.indexOf(name);
        ClickableSpan[] spans = text.getSpans(start, start + name.length(), ClickableSpan.class);
        return spans.length == 0 ? null : spans[0];
    }

    @Test
    public void firstLaunchShowsTheConsentDialog() throws Exception {
        server.configs.put("1001", config("1", true));
        launch();
        // The wait is only for a PrivacyDialog; the first dialog shown must be the LoadingDialog,
        // already closed by now.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // The parameter order asserted here is the one RequestPrivacyInfo builds.
        assertTrue(server.requests.get(0).endsWith("/privacy/config?gameId=1001&distroId=2001&country=US&language=en&appVersion=1.1.1"));
        assertEquals("Title", sdk.tv_note.getText().toString());
        // The tip text gains one trailing newline after the configured text.
        assertEquals(TEXT + "\n", sdk.tv_privacy_tips.getText().toString());
        assertTrue(link("《Terms》") != null && link("《Privacy》") != null);
        // isAuthorized false leaves Ads as plain text with no span.
        assertNull(link("《Ads》"));
        // A first-time user sees exitButton on the left and agreeButton on the right; cancelButton
        // and disagreeButton are not shown here.
        assertEquals("Exit", sdk.leftButton.getText().toString());
        assertEquals("Agree", sdk.rightButton.getText().toString());
    }

    @Test
    public void agreeStoresConsentAndEntersTheGame() throws Exception {
        server.configs.put("1001", config("1", true));
        MainActivity activity = launchToDialog();
        sdk.rightButton.performClick();

        // Agreeing stores sp_privacy true and turns on the resolver's ISP setting, as its log
        // entry shows.
        assertTrue((Boolean) SPUtil.get(app, "sp_privacy", false));
        assertTrue(logs("DNSResolver").contains("setIspEnable(true)"));
        assertEntersGame(activity);
    }

    @Test
    public void returningUserEntersUnlessANewIdAsksAgain() throws Exception {
        // Seeds a user who has agreed to config id 7.
        SPUtil.put(app, "sp_privacy", true);
        SPUtil.put(app, "current_id", "7");
        server.configs.put("1001", config("7", true));
        // The same id lets the user in with no dialog at all.
        assertEntersGame(launch());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A new id with modalVisible false still shows no dialog, yet the new id is stored.
        server.configs.put("1001", config("8", false));
        assertEntersGame(launch());
        assertEquals("8", SPUtil.get(app, "current_id", ""));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A new id with modalVisible true asks again, and current_id already reads 9 while the
        // dialog is up.
        server.configs.put("1001", config("9", true));
        launchToDialog();
        assertEquals("Agree", sdk.rightButton.getText().toString());
        assertEquals("9", SPUtil.get(app, "current_id", ""));
    }

    @Test
    public void noOrBadAnswerEntersWithConsentElseOffersRetry() throws Exception {
        SPUtil.put(app, "sp_privacy", true);
        // With consent stored, a missing config still lets the user in.
        assertEntersGame(launch());

        SPUtil.put(app, "sp_privacy", false);
        // null leaves 1001 unset, while "" and "not json" serve an empty and an unparsable body.
        String[] answers = {null, "", "not json"};
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] != null) {
                server.configs.put("1001", answers[i]);
            }
            launchToDialog();
            // Each round adds one error toast, so after round i the count is i + 1.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.privacy_get_data_error), ShadowToast.getTextOfLatestToast());
            // Without a usable config, the dialog falls back to string resources for the warning
            // title and the exit and retry buttons.
            assertEquals(app.getString(R.string.privacy_warning_title), sdk.tv_note.getText().toString());
            assertEquals(app.getString(R.string.privacy_exit), sdk.leftButton.getText().toString());
            assertEquals(app.getString(R.string.privacy_retry), sdk.rightButton.getText().toString());
        }

        // A real config is put in place before retry, which must make exactly one new request and
        // then show the configured title.
        server.configs.put("1001", config("1", true));
        int requests = server.requests.size();
        sdk.rightButton.performClick();
        // getText returns a CharSequence, so contentEquals compares its characters rather than its
        // type.
        waitUntil(() -> "Title".contentEquals(sdk.tv_note.getText()));
        assertEquals(requests + 1, server.requests.size());
    }

    @Test
    public void linkOpensTheAgreementOrToastsWithoutUrl() throws Exception {
        server.configs.put("1001", config("1", true));
        MainActivity activity = launchToDialog();

        // Clicking the Terms span starts WebViewActivity with name and url extras, which the built
        // activity shows as title and loads.
        link("《Terms》").onClick(sdk.tv_privacy_tips);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("《Terms》", web.getTitle().toString());
        // The WebView is the only child of the content frame because setContentView was given it
        // directly.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/terms", shadowOf(webView).getLastLoadedUrl());

        // Privacy's empty url starts no activity and shows the no-network toast instead.
        link("《Privacy》").onClick(sdk.tv_privacy_tips);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.privacy_no_network_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreedUserCanCancelOrRevokeFromTheGame() throws Exception {
        SPUtil.put(app, "sp_privacy", true);
        SPUtil.put(app, "current_id", "1");
        server.configs.put("1001", config("1", true));
        Intent game = assertEntersGame(launch());
        BasePlayerActivity player = Robolectric.buildActivity(BasePlayerActivity.class, game).setup().get();

        // For a user who has agreed, callShowPrivacy puts the cancelButton and disagreeButton
        // texts on the buttons.
        player.callShowPrivacy();
        assertEquals("Cancel", sdk.leftButton.getText().toString());
        assertEquals("Revoke", sdk.rightButton.getText().toString());
        // Cancel closes the dialog and keeps consent.
        sdk.leftButton.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue((Boolean) SPUtil.get(app, "sp_privacy", false));

        player.callShowPrivacy();
        // Revoke first swaps in the warning texts and resetAndExitButton; pressing that clears
        // sp_privacy and sends recvDisAgreePrivacy with an empty payload.
        sdk.rightButton.performClick();
        assertEquals("WarnTitle", sdk.tv_note.getText().toString());
        assertEquals("WarnText", sdk.tv_privacy_tips.getText().toString());
        assertEquals("ResetExit", sdk.rightButton.getText().toString());
        sdk.rightButton.performClick();
        assertFalse((Boolean) SPUtil.get(app, "sp_privacy", true));
        assertTrue(logs("Unity").contains("AgentHub.recvDisAgreePrivacy: "));
    }

    @Test
    public void gameReadsTheCachedConfigAndAgreements() throws Exception {
        String config = config("1", true);
        server.configs.put("1001", config);
        launchToDialog();
        // Built after the launch fetched the config, so the game reads the cached copy without a
        // new dialog.
        BasePlayerActivity player = Robolectric.buildActivity(BasePlayerActivity.class).setup().get();

        // callGetProtocolsJson returns the fetched config text unchanged.
        assertEquals(config, player.callGetProtocolsJson());
        assertEquals("https://example.com/terms", new JSONObject(player.callGetPrivacyJsonInfo("《Terms》")).getString("url"));
        // An unknown agreement name gives "" rather than an error.
        assertEquals("", player.callGetPrivacyJsonInfo("《None》"));

        // Without a dialog, the fetched config reaches Unity as the recvDisAgreePrivacy payload.
        sdk.getPrivacyDataWithoutDialog(player);
        waitUntil(() -> logs("Unity").contains("AgentHub.recvDisAgreePrivacy: " + config));
        // The distroConfig.bytes asset carries id 1001, and readLocalJson returns it with no
        // newline characters.
        String asset = PrivacySDK.readLocalJson(app, "distroConfig.bytes");
        assertEquals("1001", new JSONObject(asset).getString("id"));
        assertFalse(asset.contains("\n"));
    }

    @Test
    public void configWithoutPrivacyPolicyEntersWithoutRequest() throws Exception {
        // With usePrivacy false the launch makes no request, yet the resolver's ISP setting is
        // still turned on.
        SdkConfig.getInstance().usePrivacy = false;
        assertEntersGame(launch());
        assertTrue(server.requests.isEmpty());
        assertTrue(logs("DNSResolver").contains("setIspEnable(true)"));
    }

    @Test
    public void pDnsResolvesTheHostUnlessProxyOrIpAddress() throws Exception {
        // usePDns is stored as text, and "true" routes the request through HttpDnsHelperUtil.
        SdkConfig.getInstance().usePDns = "true";
        server.configs.put("1001", config("1", true));
        launchToDialog();
        // The recorded request still begins with the name localhost, and exactly one lookup
        // resolved it to 127.0.0.1.
        assertTrue(server.requests.get(0).startsWith("localhost:"));
        assertEquals(1, logs("DNSResolver").stream().filter(m -> m.startsWith("getIPV4ByHost(localhost) = 127.0.0.1")).count());

        // With ftp.proxyHost set this launch makes no lookup, as the final count of 1 shows;
        // finally clears the property so later tests are unaffected.
        System.setProperty("ftp.proxyHost", "proxy.invalid");
        try {
            launchToDialog();
        } finally {
            System.clearProperty("ftp.proxyHost");
        }
        String url = SdkConfig.getInstance().appParams.getString("privacyUrl");
        SdkConfig.getInstance().appParams.put("privacyUrl", url.replace("localhost", "127.0.0.1"));
        launchToDialog();
        // Three launches, one request each.
        assertEquals(3, server.requests.size());
        assertTrue(server.requests.get(2).startsWith("127.0.0.1:"));
        assertEquals(1, logs("DNSResolver").stream().filter(m -> m.startsWith("getIPV4ByHost")).count());
    }
}
