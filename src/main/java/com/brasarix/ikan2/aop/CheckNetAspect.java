package com.brasarix.ikan2.aop;

/**
 * The aspect behind {@link CheckNet}. Its advice (no active connected network: toast and skip the
 * method) is inlined by the weaver at each join point, as in {@code DiscoverFragment.reloadAdvice};
 * the woven code only asks for the aspect instance.
 */
public final class CheckNetAspect {

    private static final CheckNetAspect INSTANCE = new CheckNetAspect();

    public static CheckNetAspect aspectOf() {
        return INSTANCE;
    }
}
