package com.bytedance.tea.crash;

import java.util.Map;

public final class CrashContext {

    private static ISessionProvider sSessionProvider;
    private static ICommonParamsProvider sCommonParamsProvider;

    public static ISessionProvider getSessionProvider() {
        return sSessionProvider;
    }

    public static void setSessionProvider(ISessionProvider provider) {
        sSessionProvider = provider;
    }

    public static ICommonParamsProvider getCommonParamsProvider() {
        return sCommonParamsProvider;
    }

    public static void setCommonParamsProvider(ICommonParamsProvider provider) {
        sCommonParamsProvider = provider;
    }

    public interface ISessionProvider {
        String getSessionId();
    }

    public interface ICommonParamsProvider {
        Map<String, Object> getCommonParams();
    }
}
