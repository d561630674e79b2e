/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: the global player manager. */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the players that have started, so one call can release them all.
 */
public class GSYVideoManager {

    private static final List<StandardGSYVideoPlayer> PLAYERS = new ArrayList<>();

    private GSYVideoManager() {
    }

    /** Called by a player when it starts. */
    public static void register(StandardGSYVideoPlayer player) {
        if (!PLAYERS.contains(player)) {
            PLAYERS.add(player);
        }
    }

    /** Releases every started player. */
    public static void releaseAllVideos() {
        List<StandardGSYVideoPlayer> players = new ArrayList<>(PLAYERS);
        PLAYERS.clear();
        for (StandardGSYVideoPlayer player : players) {
            player.release();
        }
    }
}
