/*
 * An AspectJ around closure. Its run method ignores its argument and calls
 * LiveVideoActivity.onClickBody with the activity, the clicked view and the join point, taken from
 * state in that order. It then returns null.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveVideoClickClosure extends AroundClosure {
    public LiveVideoClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LiveVideoActivity.onClickBody((LiveVideoActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
