/*
 * Singleton that decides at startup whether the player must see the privacy-consent dialog before
 * the game continues. check reads the stored consent flag, shows a loading dialog if consent is
 * missing, and fetches the server configuration. parseConfig loads that configuration into
 * DialogInfo and calls compareVersion, which compares the agreement id with the stored one and
 * sets shouldShowDialog. The response handler then shows the dialog, enters the game through
 * SDKPrivacyActivity.enterActivity, or offers a retry dialog. Consent, the agreement id and the
 * last accepted config are kept through SPUtil, and init must run before check.
 */
package com.dallania.privacy;

import static com.dallania.util.SPUtil.get;
import static com.dallania.util.SPUtil.put;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.pdns.DNSResolver;
import com.renvitix.sdk.agent.HttpDnsHelperUtil;
import com.dallania.privacy.https_task.RequestPrivacyInfo;
import com.dallania.privacyagent.R;
import com.dallania.util.SPUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 管理协议的显示和同意协议的逻辑
public class PrivacySDK extends SDKPrivacyActivity {
    /**
     * Request parameters shared statically; init fills them, and both request methods pass
     * urlParam and isUsePDns.
     */
    public static String urlParam;
    public static String gameId;
    public static String distroId;
    public static String country;
    public static String language;
    public static String appVersion;
    public static boolean isUsePDns;
    private final String TAG="privacy";
    /**
     * Copy of the stored SP_PRIVACY consent flag, refreshed by check before each request and read
     * by compareVersion and by the empty-response branch.
     */
    public boolean isCheckPrivacy=false;
    private final String SP_PRIVACY="sp_privacy";
    private final String CURRENT_ID="current_id";
    private final String COUNTRY="country";
    private final String LANGUAGE="language";
    /**
     * Set once a configuration has been parsed successfully; while it is false, showPrivacy falls
     * back to the cached config.
     */
    private boolean hasData;
    public boolean isOpenLog;
    public  boolean skipPrivacy;
    /**
     * True when compareVersion judged the new config worth storing as the privacyJson cache.
     */
    private boolean shouldSetCache;
    /**
     * Chosen by compareVersion: whether a successful fetch opens the consent dialog instead of
     * entering the game.
     */
    private boolean shouldShowDialog=false;
    private LoadingDialog loadingDialog;
    static PrivacySDK instance;

    /**
     * Lazily creates one shared instance with new; it is not started as an activity through an
     * Intent.
     */
    public static synchronized PrivacySDK getInstance(){
        if(instance==null){
            instance =new PrivacySDK();
        }
        return instance;
    }
    /**
     * 初始化
     *
     * @param paramUrl    请求隐私协议的参数
     * @param gameId      游戏Id
     * @param distroId    渠道Id
     * @param appVersion  App的版本号
     * @param isUsePDns   是否使用HttpDns加速
     */
    public void init(Context context,String paramUrl,String gameId,String distroId,String appVersion,boolean isUsePDns){
        // Must run before check; without it check shows a toast and stops. Country and language
        // come from the device's primary locale.
        urlParam=paramUrl;
        this.gameId= gameId;
        this.distroId= distroId;
        country=getLocaleInfo(context,COUNTRY);
        language=getLocaleInfo(context,LANGUAGE);
        this.appVersion = appVersion;
        this.isUsePDns = isUsePDns;
        isInit=true;
        // The dialog created here is the one dismissed on success and in onDestroy;
        // showLoadingDialog calls on it build and track a second dialog inside it.
        loadingDialog=new LoadingDialog(context);
        enableLog(String.format("init Params urlParam = %s,gameId = %s,distroId = %s,country = %s, language = %s,appVersion = %s,usPDns = %s",
                urlParam ,this.gameId ,this.distroId,country,language,this.appVersion,this.isUsePDns ));
    }
    boolean isInit;
    private int densityDpi;
     Button leftButton;
     Button rightButton;
     TextView tv_privacy_tips;
     TextView tv_note;
     /**
      * Agreement entries from the last parsed config, shared with DialogInfo and used for link
      * spans and getPrivacyJsonInfo.
      */
     JSONArray protocolsDataJson = new JSONArray();

    /**
     * Base text sizes in sp, multiplied by fontScale in initView and setSpannedString.
     */
    int tv_note_default_size = 19;
    int tv_privacy_tips_default_size = 16;
    int leftButton_default_size = 16;
    int rightButton_default_size = 16;
    int privacyText_default_size = 16;
    /**
     * Raised to 1.3 by initView on screens under 200 dpi and never reset; the title then becomes
     * 19 × 1.3 = 24.7 sp.
     */
    float fontScale = 1;
    public void check(Context context) {
        // skipPrivacy bypasses the request and the consent dialog, calling
        // DNSResolver.setIspEnable(true) and entering the game at once.
        if(skipPrivacy)
        {
            DNSResolver.setIspEnable(true);
            SDKPrivacyActivity.getInstance().enterActivity();
            return;
        }
        if (!isInit){
            // The steps below rely on init having run, so the flow stops after the toast.
            Toast.makeText(context,"隐私协议SDK未初始化成功，请确认是否重写了SDKPrivacyActivity中的init方法,并调用了PrivacySDK.getInstance().init()",Toast.LENGTH_SHORT).show();
            return;
        }
        // Read before the request so that compareVersion and the empty-response branch see the
        // stored consent; the loading dialog appears only for players who have not agreed yet.
        isCheckPrivacy =(boolean) get(context, SP_PRIVACY, false);
        if (!isCheckPrivacy){
            loadingDialog.showLoadingDialog(context);
        }
        getPrivacyData(context);
    }
    // 隐私协议SDK 请求服务端协议配置，和本地版本比较，需要就弹框，否则进入游戏
    public void getPrivacyData(Context context) {
        // The callback receives the raw response text; an empty or null result is handled as a
        // failed fetch.
        new RequestPrivacyInfo() {
            @Override
            protected void onPostExecute(String jsonStr) {
                enableLog("getPrivacyData: "+ jsonStr);
                if (!TextUtils.isEmpty(jsonStr)){
                    boolean isSuccessParse = parseConfig(context, jsonStr);
                    // A successful parse has already run compareVersion, so shouldShowDialog is
                    // current here.
                    if (isSuccessParse){
                        hasData=true;
                        if (shouldShowDialog){
                            showPrivacy(context);
                        }else {
                            loadingDialog.dismiss();
                            DNSResolver.setIspEnable(true);
                            SDKPrivacyActivity.getInstance().enterActivity();
                        }
                    }else {
                        // Malformed JSON or a missing key is handled like a network failure and
                        // offers exit or retry.
                        Toast.makeText(context,R.string.privacy_get_data_error,Toast.LENGTH_SHORT).show();
                        showNoNetWorkDialog(context);
                    }

                }else {
                    //  判断缓存是否有记录，有就进游戏。无就加载弹框告诉网络问题
                    if (isCheckPrivacy){
                        loadingDialog.dismiss();
                        DNSResolver.setIspEnable(true);
                        SDKPrivacyActivity.getInstance().enterActivity();
                    }else {
                        Toast.makeText(context,R.string.privacy_get_data_error,Toast.LENGTH_SHORT).show();
                        showNoNetWorkDialog(context);
                    }
                }
            }
        }.startRequestPrivacyTask(urlParam,isUsePDns);
    }
    // 隐私协议SDK 请求协议配置，不弹框，直接把结果发送给Unity
    public void getPrivacyDataWithoutDialog(Context context) {
        new RequestPrivacyInfo() {
            @Override
            protected void onPostExecute(String jsonStr) {
                // Passes the response unchanged to the recvDisAgreePrivacy method of the Unity
                // object AgentHub, with no parsing or caching.
                UnityPlayer.UnitySendMessage("AgentHub","recvDisAgreePrivacy",jsonStr);
            }
        }.startRequestPrivacyTask(urlParam,isUsePDns);
    }

    // 隐私协议SDK 调整隐私协议日志，便于测试
    public void enableLog(String message){
        if (isOpenLog)Log.d(TAG,message);
    }

    // 隐私协议SDK 设置是否输出日志，同时作用于HttpDns工具
    public void isOpenLog(boolean isOpenLog){
        // Also switches logging in HttpDnsHelperUtil, so one call controls both.
        this.isOpenLog = isOpenLog;
        HttpDnsHelperUtil.isOpenLog = isOpenLog;
    }

    // 隐私协议SDK 根据key 获取系统的语言或国家
    public String getLocaleInfo(Context context,String key) {
        Locale locale = null;
        // From Android N the first entry of the locale list is used; older versions read the
        // single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }else {
            locale = context.getResources().getConfiguration().locale;
        }
        // Any key other than LANGUAGE or COUNTRY yields an empty string.
        switch (key){
            case LANGUAGE:
                return locale.getLanguage();
            case COUNTRY:
                return locale.getCountry();
        }
        return "";
    }

    // 隐私协议SDK 自定义超链样式
    private SpannableString setSpannedString(Context context,String dialogDesc) throws JSONException {
        // showPrivacy appends a newline before calling, so text coming from there is never empty.
        if (TextUtils.isEmpty(dialogDesc)){
            return null;
        }
        SpannableString spannedString = new SpannableString(dialogDesc);
        for (int i = 0; i < protocolsDataJson.length(); i++) {
            // Only agreements marked isAuthorized become links; getBoolean and getString pass a
            // JSONException for a missing key up to the caller.
            if (protocolsDataJson.getJSONObject(i).getBoolean("isAuthorized")){
                final String finalName = protocolsDataJson.getJSONObject(i).getString("name");
                final String finalUrl = protocolsDataJson.getJSONObject(i).getString("url");
                try {
                    // Only the first occurrence of the name is styled; if the name is absent,
                    // indexOf gives -1, setSpan throws, and the catch skips that agreement.
                    int start = dialogDesc.indexOf(finalName);
                    spannedString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlue)), start, start + finalName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Size is in dip; with fontScale 1.3 it is (int)(16 × 1.3) = 20.
                    spannedString.setSpan(new AbsoluteSizeSpan((int)(privacyText_default_size*fontScale), true), start,
                            (start + finalName.length()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannedString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent( context, WebViewActivity.class);
                            intent.putExtra("name",finalName);
                            intent.putExtra("url",finalUrl);
                            // An empty URL shows the no-network toast instead of opening
                            // WebViewActivity.
                            if (TextUtils.isEmpty(finalUrl)){
                                Toast.makeText(context,R.string.privacy_no_network_toast,Toast.LENGTH_SHORT).show();
                            }else {
                                context.startActivity(intent);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            //去除链接的下划线
                            ds.setUnderlineText(false);
                        }
                    }, start, start + finalName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return spannedString;
    }

    // 隐私协议SDK 解析服务器返回的协议配置
    private boolean parseConfig(Context context,String config){
        if (TextUtils.isEmpty(config)){
            return false;
        }
        try {
            // Expects a top-level object with id, agreements and modalConfig, where modalConfig is
            // itself a JSON string that is parsed a second time; any missing key or wrong type
            // returns false.
            JSONObject jsonObject = new JSONObject(config);
            JSONObject modalConfigJson = new JSONObject(jsonObject.getString("modalConfig"));
            // compareVersion runs before the texts are read, so it updates the stored id, the
            // consent flag and shouldShowDialog even when a later key turns out to be missing.
            shouldSetCache = compareVersion(context,jsonObject.getString("id"),modalConfigJson.getBoolean("modalVisible"));
            DialogInfo.protocolsDataJson = jsonObject.getJSONArray("agreements");
            this.protocolsDataJson = DialogInfo.protocolsDataJson;
            DialogInfo.dialogTitle = modalConfigJson.getString("title");
            DialogInfo.dialogDesc = modalConfigJson.getString("text");
            DialogInfo.exitButton = modalConfigJson.getString("exitButton");
            DialogInfo.cancelButton = modalConfigJson.getString("cancelButton");
            DialogInfo.agreeButton = modalConfigJson.getString("agreeButton");
            DialogInfo.disagreeButton = modalConfigJson.getString("disagreeButton");
            DialogInfo.warningDesc = modalConfigJson.getString("warningDesc");
            DialogInfo.warningTitle = modalConfigJson.getString("warningTitle");
            DialogInfo.resetAndExitButton = modalConfigJson.getString("resetAndExitButton");
            // Only configs judged new are cached, and the cache holds the raw response text that
            // showPrivacy reuses when hasData is false.
            if (shouldSetCache){
                SPUtil.put(context,"privacyJson",config);
            }

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    // 隐私协议SDK 获取本地JSON
    public static String readLocalJson(Context context,String fileName){
        // Lines are joined without separators; an IOException returns whatever was read so far, so
        // a missing asset yields an empty string.
        StringBuilder result = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getResources().getAssets();
            //通过管理器打开文件并读取
            InputStream inputStream = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                result.append(str);
            }
            bufferedReader.close();
            isr.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    // 隐私协议SDK 比对ID 版本号
    private boolean compareVersion(Context context,String newId,boolean isVisible){
        // Example: stored id "3", server id "4", consent given and modalVisible false. The id
        // becomes 4, consent stays true, no dialog is shown, and true is returned so the config is
        // cached. Equal ids with consent give no dialog and no caching. Without consent the id is
        // stored and the dialog always shows. With no stored id the default "0" is compared.
        String oldId = (String) get(context, CURRENT_ID, "0");
        boolean shouldShow = false;
        if (isCheckPrivacy){
            if (oldId!=null && !oldId.equals(newId)){
                // 更新了ID，根据modalVisible决定是否重新弹框
                put(context,CURRENT_ID,newId);
                if (!isVisible){
                    // 此时不需要显示弹框
                    put(context,SP_PRIVACY,true);
                    shouldShowDialog=false;
                }else {
                    // Clearing consent here makes showPrivacy open in first-time mode, with exit
                    // and agree buttons.
                    put(context,SP_PRIVACY,false);
                    shouldShowDialog=true;
                }
                shouldShow =  true;
            }else {
                // ID 相等，且已经同意过了协议，可以进入游戏了
                shouldShowDialog=false;
                shouldShow =  false;
            }
        }else {
            // 还没有同意协议
            put(context,CURRENT_ID,newId);
            shouldShowDialog=true;
            shouldShow =  true;
        }
        return shouldShow;
    }

    // 隐私协议SDK 加载隐私协议弹框
    public void showPrivacy(Context context) {
        // One-element array so the click listener can remember that the warning was already shown;
        // the first disagree tap shows the warning, the second one exits.
        boolean[] canExit = new boolean[1];
            if (hasData) {
                PrivacyDialog privacyDialog = new PrivacyDialog(context);
                initView(context, privacyDialog);
                tv_note.setText(DialogInfo.dialogTitle);
                leftButton.setText(DialogInfo.exitButton);
                rightButton.setText(DialogInfo.agreeButton);
                // With consent already stored, the dialog works as a withdrawal screen: the left
                // button only closes it, and the right button withdraws consent.
                if ((Boolean) get(context, SP_PRIVACY, false)) {
                    leftButton.setText(DialogInfo.cancelButton);
                    leftButton.requestFocus();
                    rightButton.setText(DialogInfo.disagreeButton);
                }
                privacyDialog.show();
                // hideLoadingDialog dismisses only the dialog tracked by showLoadingDialog; the
                // one created in init is not touched here.
                loadingDialog.hideLoadingDialog();
                String dialogDesc = DialogInfo.dialogDesc ;
                    SpannableString s = null;
                    try {
                        // The trailing newline keeps the text non-empty, so setSpannedString
                        // returns a span; a JSONException leaves s null and the text view empty.
                        s = setSpannedString(context, dialogDesc + "\n");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);  //设置点击后的颜色为透明
                    //开始响应点击事件
                    tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());

                    tv_privacy_tips.setText(s);
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((Boolean) get(context, SP_PRIVACY, false)) {
                                privacyDialog.dismiss();
                            } else {
                                privacyDialog.dismiss();
                                // Consent is stored as false before the process ends through
                                // System.exit, with killProcess called if it is still running.
                                put(context, SP_PRIVACY, false);
                                System.exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });

                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((Boolean) get(context, SP_PRIVACY, false)) {
                                if (!canExit[0]) {
                                    tv_note.setText(DialogInfo.warningTitle);
                                    tv_note.setTextColor(context.getResources().getColor(R.color.colorRed));
                                    // Scrolls back to the top so the warning text starts at its
                                    // first line.
                                    tv_privacy_tips.scrollTo(0, 0);
                                    tv_privacy_tips.setText(DialogInfo.warningDesc);
                                    rightButton.setText(DialogInfo.resetAndExitButton);
                                    canExit[0] = true;
                                } else {
                                    privacyDialog.dismiss();
                                    put(context, SP_PRIVACY, false);
                                    // Unity receives the withdrawal with an empty payload, and the
                                    // exit is posted 1000 ms later on this thread's Handler.
                                    UnityPlayer.UnitySendMessage("AgentHub", "recvDisAgreePrivacy", "");
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            System.exit(0);
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }, 1000);

                                }

                            } else {
                                privacyDialog.dismiss();
                                // Agreeing stores consent, calls DNSResolver.setIspEnable(true)
                                // and hands control to the subclass's enterActivity.
                                put(context, SP_PRIVACY, true);
                                DNSResolver.setIspEnable(true);
                                SDKPrivacyActivity.getInstance().enterActivity();
                            }
                        }
                    });
            }else {
                // Without fresh data the cached config is parsed; when parsing sets hasData, the
                // recursive call takes the display branch above.
                String cacheProtocolsJson= getProtocolsJson(context);
                if (!"".equals(cacheProtocolsJson)){
                    boolean isSuccessParse = parseConfig(context, cacheProtocolsJson);
                    if (!hasData){
                        hasData=isSuccessParse;
                        showPrivacy(context);
                    }
                }else {
                    // With no cache and no data, only a toast is shown.
                    Toast.makeText(context, R.string.privacy_no_network_toast,Toast.LENGTH_SHORT).show();
                }
            }
    }

    // 隐私协议SDK 根据协议名称获取对应的协议JSON
    public String getPrivacyJsonInfo(String name) throws JSONException {
        String info = "";
        // Returns the last matching agreement serialized as JSON, or an empty string when no name
        // matches.
        for (int i = 0; i < protocolsDataJson.length(); i++) {
            if (protocolsDataJson.getJSONObject(i).getString("name").equals(name)) {
                info = protocolsDataJson.getJSONObject(i).toString();
            }
        }
        return info;
    }

    // 隐私协议SDK 获取缓存的协议配置
    public  String getProtocolsJson(Context context){
        return (String) get(context, "privacyJson", "");
    }
    // 隐私协议SDK 初始化隐私弹框视图
    private void initView(Context context,Dialog privacyDialog) {
        tv_note = privacyDialog.findViewById(R.id.tv_note);
        tv_privacy_tips = privacyDialog.findViewById(R.id.tv_privacy_tips);
        // Lets the text scroll inside the view when it is taller than the view.
        tv_privacy_tips.setMovementMethod(ScrollingMovementMethod.getInstance());
        leftButton = privacyDialog.findViewById(R.id.btn_exit);
        setButtonFocusListener(context,leftButton);
        rightButton = privacyDialog.findViewById(R.id.btn_enter);
        setButtonFocusListener(context,rightButton);
        // Focus starts on the right button, which setButtonFocusListener colors orange.
        rightButton.requestFocus();
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Low-density screens (1 to 199 dpi) get a 1.3 font scale and 6 px of extra line spacing.
        if (densityDpi > 0 && densityDpi < 200 ) {
            fontScale = 1.3f ;
            tv_privacy_tips.setLineSpacing(6,1);
        }

        tv_note.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale * tv_note_default_size );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the title also shrinks uniformly to fit its view.
            tv_note.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        tv_privacy_tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale * tv_privacy_tips_default_size );
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale * leftButton_default_size );
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale * rightButton_default_size );
    }

    // 隐私协议SDK 设置隐私弹框按钮聚焦时的颜色
    public  void setButtonFocusListener(Context context,Button button) {
        // Focusable in touch mode, so a touch also moves focus and triggers the color change.
        button.setFocusableInTouchMode(true);
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    button.setTextColor(context.getResources().getColor(R.color.colorOrange));
                } else {
                    button.setTextColor(context.getResources().getColor(R.color.colorGray));
                }
            }
        });
    }

    // 隐私协议SDK 设置是否已同意隐私协议
    public void setSP_PRIVACY(Context context,boolean sp_privacy){
        // Writes the consent flag directly; check reads it on the next run.
        put(context, SP_PRIVACY, sp_privacy);
    }

    // 隐私协议SDK 没有网络弹框
    public  void showNoNetWorkDialog(Context context){
        // Nothing is shown when this instance reports finishing or no context is given.
        if (isFinishing() || context == null) {
            return;
        }
        PrivacyDialog privacyDialog = new PrivacyDialog(context);

        initView(context,privacyDialog);
        tv_note.setText(R.string.privacy_warning_title);
        tv_note.setTextColor(Color.RED);
        leftButton.setText(R.string.privacy_exit);
        // initView already attached focus listeners to both buttons; these calls replace them with
        // identical ones.
        setButtonFocusListener(context,leftButton);
        rightButton.setText(R.string.privacy_retry);
        setButtonFocusListener(context,rightButton);
        rightButton.requestFocus();
        tv_privacy_tips.setText(R.string.privacy_no_network_desc);
        privacyDialog.show();
        loadingDialog.hideLoadingDialog();

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                // This exit ends the process without changing the stored consent.
                System.exit(0);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                // Retry repeats the whole check, including a fresh request, then shows the loading
                // dialog again.
                check(context);
                loadingDialog.showLoadingDialog(context);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog created in init.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();

    }
}
