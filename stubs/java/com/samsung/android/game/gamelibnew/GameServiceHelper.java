/*
 * Stand-in for Samsung's game service helper (com.samsung.android.game.gamelibnew), which no
 * registry serves: only the callback type through which the phone sends its SPA content.
 */
package com.samsung.android.game.gamelibnew;

public class GameServiceHelper {

    public interface ToTGPACallback {
        void totgpa(String content);
    }
}
