package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs MainAdapter$1.onClickBody with state ordered as listener, view, join point.
 */
public class OnClickClosure extends AroundClosure {


    public OnClickClosure(Object[] args){
        super(args);
    }

    @Override
    public Object run(Object[] args){
        Object[] state = this.state;
        MainAdapter$1.onClickBody((MainAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
