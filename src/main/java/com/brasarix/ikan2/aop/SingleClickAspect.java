package com.brasarix.ikan2.aop;

import android.os.SystemClock;
import android.view.View;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * The around advice for {@link SingleClick}: a click on the same view (or the same method when no
 * view is passed) within the interval of the previous one does not run the handler.
 */
public final class SingleClickAspect {

    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    private long mLastTime;
    private Object mLastTag;

    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }

    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, SingleClick singleClick) throws Throwable {
        Object tag = joinPoint.getSignature().toLongString();
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                tag = arg;
                break;
            }
        }
        long now = SystemClock.uptimeMillis();
        if (tag.equals(mLastTag) && now - mLastTime < singleClick.value()) {
            return;
        }
        mLastTime = now;
        mLastTag = tag;
        joinPoint.proceed();
    }
}
