/*
 * Holds the distribution config read from the asset distroConfig.bytes: the bytes are read as
 * ASCII, passed through CreptUtil.getDec and parsed by initConfig into public fields and private
 * JSON sections. load or readConfigJson fills it; the preRead methods call readConfigJson
 * themselves when their data is still null. preReadChannelParam merges the account, pay, special
 * and ad agent config arrays once into jsonArray and looks up an agent's sdkParams by its SDK type
 * name.
 */
package com.dallania.sdkbridge.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.dallania.sdkbridge.util.CreptUtil;
import com.dallania.sdkbridge.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {
    public String gameId;
    public String version;
    public String distroId;
    public JSONObject subDistroIdGroup;
    /**
     * Stays true unless additionalRules holds showPrivacyPolicy.
     */
    public boolean usePrivacy = true;
    public String distroName;
    public String usePDns;
    /**
     * Each parse appends to this list without clearing it, so parsing twice repeats every tag.
     */
    public ArrayList<String> tags = new ArrayList<>();
    public String channelType;
    public JSONObject appParams;
    private static SdkConfig _instance = null;
    String _configText;
    private Map<String, String> tempMap= new HashMap<>();
    /**
     * Lazily creates the one shared instance on first call.
     */
    public static SdkConfig getInstance() {
        if (_instance == null) {
            _instance = new SdkConfig();
        }
        return _instance;
    }

    private JSONObject gameConfigJson;
    private JSONObject distroConfigJson;
    private JSONObject buildConfigJson;
    private JSONObject additionalRulesJson;

    /**
     * Every key read here with get is required: a missing one throws JSONException and stops the
     * parse partway, leaving the earlier fields set. Only showPrivacyPolicy is optional.
     */
    private void initConfig() throws JSONException {
        gameConfigJson = new JSONObject(_configText);
        gameId = gameConfigJson.getString("id");
        version = gameConfigJson.getString("version");
        distroConfigJson = gameConfigJson.getJSONObject("distro");
        distroId = distroConfigJson.getString("id");
        subDistroIdGroup = distroConfigJson.getJSONObject("subDistroIds");
        distroName = distroConfigJson.getString("name");
        buildConfigJson = distroConfigJson.getJSONObject("buildConfig");
        additionalRulesJson = distroConfigJson.getJSONObject("additionalRules");
        channelType = buildConfigJson.getString("channelType");
        usePDns = buildConfigJson.getString("usePDns");
        if (additionalRulesJson.has("showPrivacyPolicy")) {
            usePrivacy = additionalRulesJson.getBoolean("showPrivacyPolicy");
        }
        JSONArray tagsArray = buildConfigJson.getJSONArray("tags");
        for (int i = 0; i < tagsArray.length(); i++) {
            tags.add(tagsArray.getString(i));
        }
        appParams = buildConfigJson.getJSONObject("appParams");
    }

    /**
     * Merged agent configs, built once by preReadChannelParam; an empty array means not yet built.
     */
    JSONArray jsonArray = new JSONArray();

    /**
     * Joins by text: each element's toString goes into a comma-separated list, which is wrapped in
     * brackets and reparsed. For example [{"a":1}] and [{"b":2}] give [{"a":1},{"b":2}]. An
     * element that isn't a JSONObject, a null argument or a parse failure makes it return null.
     */
    public JSONArray joinJSONArray(JSONArray jsonArray1, JSONArray jsonArray2) {
        StringBuffer sb = new StringBuffer();
        try {
            int length1 = jsonArray1.length();
            for (int i = 0; i < length1; i++) {
                JSONObject object1 = (JSONObject) jsonArray1.get(i);
                if (i == length1 - 1) {
                    sb.append(object1.toString());
                } else {
                    sb.append(object1.toString()).append(",");
                }
            }
            int length2 = jsonArray2.length();
            // The separator is added only when both sides have content, so [] joined with
            // [{"b":2}] gives [{"b":2}] with no leading comma.
            if (length2 > 0 && !TextUtils.isEmpty(sb)) {
                sb.append(",");
            }
            for (int i = 0; i < length2; i++) {
                JSONObject object2 = (JSONObject) jsonArray2.get(i);
                if (i == length2 - 1) {
                    sb.append(object2.toString());
                } else {
                    sb.append(object2.toString()).append(",");
                }
            }

            sb.insert(0, "[").append("]");
            return new JSONArray(sb.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike readConfigJson, read or parse errors here are wrapped in a RuntimeException.
     */
    public void load(Context context) {
        try {
            AssetManager manager = context.getAssets();
            InputStream inputStream = manager.open("distroConfig.bytes");
            // The buffer is sized by available() and filled with a single read call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String text = new String(buffer, "ASCII");
            _configText = new CreptUtil().getDec(text);
            initConfig();
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Returns "" when the config can't be read, no agent matches or the key is absent. The loop
     * doesn't stop at the first match, so the last matching agent wins.
     */
    public String preReadChannelParam(Context context, AndroidSdkType type, String key) {
        // A null buildConfigJson means no config has been read and parsed; load and readConfigJson
        // both set it.
        if (buildConfigJson == null) {
            try {
                readConfigJson(context);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        String channelParams = "";
        try {
            // Runs only on the first call; later calls reuse the merged array, whose order is
            // account, pay, special, ad.
            if (jsonArray.length() == 0) {
                // Each of these four keys must exist and hold JSON array text; an empty string
                // becomes an empty array.
                String accountConfigs= buildConfigJson.getString("accountAgentConfigs");
                String payConfigs = buildConfigJson.getString("payAgentConfigs");
                String specialConfigs = buildConfigJson.getString("specialAgentConfigs");
                String adConfigs = buildConfigJson.getString("adAgentConfigs");
                JSONArray accounts= stringToJSONArray(accountConfigs);
                JSONArray pays= stringToJSONArray(payConfigs);
                JSONArray ads= stringToJSONArray(adConfigs);
                JSONArray specials= stringToJSONArray(specialConfigs);
                jsonArray = joinJSONArray(accounts,pays);
                jsonArray = joinJSONArray(jsonArray,specials);
                jsonArray = joinJSONArray(jsonArray,ads);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                JSONObject agentObj = obj.getJSONObject("androidAgentInfo");
                String androidAgent = agentObj.getString("androidAgent");
                // Matches when the enum constant's name equals the androidAgent string, so a type
                // named X matches "androidAgent":"X". A matching entry without sdkParams throws,
                // and the value found so far is returned.
                if (type.name().equals(androidAgent)) {
                    JSONObject sdkParams = jsonArray.getJSONObject(i).getJSONObject("sdkParams");
                    if (sdkParams.has(key)) {
                        channelParams = sdkParams.getString(key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelParams;
    }
    /**
     * Returns the appParams value for key, "" when the key is absent, and null when reading or
     * parsing fails.
     */
    public String preReadParam(String key, Context context) {
        try {
            if (appParams == null) {
                this.readConfigJson(context);
            }
            if (this.appParams.has(key)) {
                return this.appParams.getString(key);
            } else {
                return "";
            }

        } catch (JSONException e) {
            if (LogUtil.isShowLog) {
                e.printStackTrace();
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Same read and parse as load, but opening the asset is tried up to three times and errors are
     * thrown as checked exceptions.
     */
    void readConfigJson(Context context) throws IOException, JSONException {
        AssetManager manager = context.getAssets();
        InputStream inputStream = null;
        // 最多尝试读取三次
        for (int i = 1; i <= 3; i++) {
            try {
                inputStream = manager.open("distroConfig.bytes");
                break;
            } catch (IOException e) {
                // Earlier failures are retried at once with no delay; only the third is logged and
                // rethrown.
                if (i == 3) {
                    Log.e("Unity", "Failed to read config after 3 tries.");
                    throw e;
                }
            }
        }

        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        String text = new String(buffer, "ASCII");
        _configText = new CreptUtil().getDec(text);
        initConfig();
    }

    /**
     * Null or empty text gives an empty array instead of a parse error; other text must be a valid
     * JSON array.
     */
    public JSONArray stringToJSONArray(String str) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (TextUtils.isEmpty(str)) {
            return jsonArray;
        }
        return new JSONArray(str);
    }
}
