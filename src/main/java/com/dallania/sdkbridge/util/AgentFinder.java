package com.dallania.sdkbridge.util;

import com.dallania.sdkbridge.AndroidAgent;
import com.dallania.sdkbridge.BasePlayerApplication;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * 在Agent所在的包中查找并创建Agent
 */
public class AgentFinder {
    /**
     * Agent所在的包名
     */
    public static String packageName = "com.renvitix.sdk.agent";

    /**
     * Every concrete subclass of type in packageName, made with its no-argument constructor and
     * given onCreate. A class that fails to load or construct is skipped.
     */
    public static <T extends AndroidAgent> ArrayList<T> getAgents(Class<T> type) {
        ArrayList<T> agents = new ArrayList<>();
        for (String className : BasePlayerApplication.getAllClassNames(packageName)) {
            try {
                Class<?> clazz = Class.forName(className);
                if (!type.isAssignableFrom(clazz) || Modifier.isAbstract(clazz.getModifiers())) {
                    continue;
                }
                T agent = type.cast(clazz.getDeclaredConstructor().newInstance());
                agent.onCreate();
                agents.add(agent);
            } catch (Exception | LinkageError e) {
                LogUtil.LogError("Unity", "Skip agent " + className + ": " + e);
            }
        }
        return agents;
    }
}
