/*
 * Lets PermissionsAspect resume a play click: PlayClickListener packs itself, the clicked view and
 * the join point into this closure, and run passes them on to onClickBody.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs PlayClickListener.onClickBody with state ordered as listener, view, join point.
 */
public class PlayClickClosure extends AroundClosure {


    public PlayClickClosure(Object[] args){
        super(args);
    }

    @Override
    public Object run(Object[] args){
        Object[] state = this.state;
        PlayClickListener.onClickBody((PlayClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
