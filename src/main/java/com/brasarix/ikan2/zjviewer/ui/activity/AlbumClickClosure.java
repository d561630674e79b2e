package com.brasarix.ikan2.zjviewer.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure: run passes the stored AlbumActivity, View and JoinPoint to
 * onClick_aroundBody0.
 */
public class AlbumClickClosure extends AroundClosure {
   public AlbumClickClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      AlbumActivity.onClick_aroundBody0((AlbumActivity)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
