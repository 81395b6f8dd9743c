/*
 * Stand-in for the Gamelet SDK's init-args interface (com.rallaria.gamelet.api), which no
 * registry serves: the callbacks by which the SDK talks to the game.
 */
package com.rallaria.gamelet.api;

public interface GameletInitArgs {
    int OnSDKMessageDelegate(String message);

    int OnRefreshUserDataDelegate();

    int OnViewCreatedDelegate(String type, String info);

    int OnViewAboutToDestroyDelegate(String type, String info);
}
