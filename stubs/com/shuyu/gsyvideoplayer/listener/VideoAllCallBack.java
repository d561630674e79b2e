/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: the player's event callback. */
package com.shuyu.gsyvideoplayer.listener;

/**
 * Player events; the app only clears it (setVideoAllCallBack(null)), so it declares none.
 */
public interface VideoAllCallBack {
}
