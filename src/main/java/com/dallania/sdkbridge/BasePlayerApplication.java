/*
 * Application that finds module application classes in the APK and forwards its own lifecycle
 * callbacks to them. attachBaseContext records the static application, installs MultiDex and scans
 * the APK's dex entries for class names containing AgentFinder.packageName. It keeps those
 * annotated with CustomApplication and instantiates each one by reflection. Every later callback
 * loops over that list in discovery order and skips entries that failed to instantiate. Its own
 * IApplicationListener methods do nothing.
 */
package com.dallania.sdkbridge;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.util.AgentFinder;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 模块API
 */
public class BasePlayerApplication extends Application implements IApplicationListener{
    /**
     * Filled once in attachBaseContext, and the other callbacks rely on the framework calling that
     * method first; it may hold null entries.
     */
    private List<IApplicationListener> mApplicationList;
    public static Application application;

    /**
     * Uses a substring match rather than a prefix match, so any class name containing s anywhere
     * is kept. If the dex file cannot be read, it returns whatever was collected, possibly
     * nothing. The static application must be set before this is called.
     */
    public static List<String> getAllClassNames(String s) {
        List<String> classNameList = new ArrayList<>();
        try {
            DexFile df = new DexFile(application.getPackageCodePath());//通过DexFile查找当前的APK中可执行文件
            Enumeration<String> enumeration = df.entries();//获取df中的元素  这里包含了所有可执行的类名 该类名包含了包名+类名的方式
            while (enumeration.hasMoreElements()) {//遍历
                String className = enumeration.nextElement();
                if(className.contains(s)){
                    classNameList.add(className);//根据包名+前缀去查找指定的类 在满足这个条件下我们可以手动的添加类名了。
                }
            }
            df.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classNameList;
    }
    //获取所有带CustomApplication注解的application类名
    public List<String> getApplicationNames() {
        // Class.forName initializes each matching class, so their static initializers run during
        // this scan; a class that fails to load is logged and skipped.
        List<String> applicationNames = new ArrayList<>();
        List<String> classNames = getAllClassNames(AgentFinder.packageName);
        for(String className : classNames){
            try {
                Class<?> clazz = Class.forName(className);
                CustomApplication annotation = clazz.getAnnotation(CustomApplication.class);
                if (annotation == null) {
                    continue; //不是Application组件
                }
                applicationNames.add(clazz.getName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return applicationNames;
    }
    /**
     * Returns null for a blank name or when reflection fails. The class needs an accessible
     * no-argument constructor and must implement IApplicationListener, because a failed cast is
     * not caught.
     */
    private IApplicationListener newApplicationInstance(String delegate) {
        if (delegate != null && delegate.trim().length() != 0) {
            try {
                Class<?> delegateClass = Class.forName(delegate);
                return  (IApplicationListener)delegateClass.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onProxyConfigurationChanged(Configuration config){

    }

    @Override
    public void onProxyCreate(Context context){


    }

    @Override
    public void onProxyAttachBaseContext(Context context){

    }

    @Override
    public void onProxyLowMemory(){

    }

    @Override
    public void onProxyTerminate(){

    }
    @Override
    public void onProxyTrimMemory(int level){

    }
    /**
     * Null results from newApplicationInstance stay in the list, which is why each dispatch loop
     * checks for null.
     */
    public List<IApplicationListener> initModuleApplication(Application application) {
        List<IApplicationListener> applicationModules = new ArrayList<>();
        for (String applicationName : getApplicationNames()) {
            // 第一步：反射生成所有Application的对象
            if (!TextUtils.isEmpty(applicationName)) {
                applicationModules.add(newApplicationInstance(applicationName));
            }
        }
        return applicationModules;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before the scan, because getAllClassNames reads the code path through this static
        // field.
        application = this;
        // Installed before reflection so that classes in secondary dex files can be loaded.
        MultiDex.install(this);
        mApplicationList = initModuleApplication(this);
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyAttachBaseContext(base);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Config is loaded before the modules' onProxyCreate runs, so it is available to them
        // there.
        SdkConfig.getInstance().load(this);
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyCreate(this);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyLowMemory();
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyTerminate();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyTrimMemory(level);
            }
        }
    }

}
