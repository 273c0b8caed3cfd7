package com.lanlelor.android.utils;

import com.lanlelor.android.widgets.Player;

import java.util.ArrayList;

/**
 * Keeps the Player widgets of one screen so that only one of them plays at a time. A player
 * registers once its audio is loaded and leaves when it is reset or fails to load.
 */
public class PlayerManager {

    private ArrayList<Player> players = new ArrayList<>();

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    /**
     * Pauses every other player that is playing, then toggles the given one, so a second tap on
     * a playing player pauses it.
     */
    public void play(Player player) {
        for (Player other : players) {
            if (other != player && other.isPlaying()) {
                other.handlePlayPauseClick();
            }
        }
        player.handlePlayPauseClick();
    }
}
