/*
 * Stand-in for the Gamelet SDK's view rectangle (com.rallaria.gamelet.api), which no registry
 * serves.
 */
package com.rallaria.gamelet.api;

public class ViewInfo {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public ViewInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
