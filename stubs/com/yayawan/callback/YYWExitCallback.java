/*
 * Stand-in for the YaYaWan SDK's YYWExitCallback: the user chose to leave the game.
 */
package com.yayawan.callback;

public interface YYWExitCallback {
    void onExit();
}
