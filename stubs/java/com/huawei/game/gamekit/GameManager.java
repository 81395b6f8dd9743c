/*
 * Stand-in for Huawei GameKit's GameManager (com.huawei.game.gamekit), which no registry serves.
 * It keeps what the bridge hands it (the registered game, its callback and each game info JSON),
 * so that a test can play the phone's side; registerGame answers `supported`.
 */
package com.huawei.game.gamekit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GameManager {

    public interface GameCallBack {
        void onPhoneInfoUpdated(String message);
    }

    private static final GameManager gameManager = new GameManager();

    public boolean supported = true;
    public String packageName;
    public GameCallBack callBack;
    public Context context;
    public final List<String> gameAppInfos = new ArrayList<>();

    public static GameManager getGameManager() {
        return gameManager;
    }

    public boolean registerGame(String packageName, GameCallBack callBack, Context context) {
        this.packageName = packageName;
        this.callBack = callBack;
        this.context = context;
        return supported;
    }

    public void updateGameAppInfo(String json) {
        gameAppInfos.add(json);
    }
}
