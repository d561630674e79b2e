package com.brasarix.ikan2.zjviewer.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure: run passes the stored AlbumActivity, View and JoinPoint to
 * onClickBody.
 */
public class AlbumClickClosure extends AroundClosure {
   public AlbumClickClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      AlbumActivity.onClickBody((AlbumActivity)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
