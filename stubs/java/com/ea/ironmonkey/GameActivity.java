/*
 * Stand-in for the engine's activity base class (com.ea.ironmonkey.GameActivity), which no
 * registry serves. It does for its subclass only what that base does: sets the content view,
 * keeps the engine's surface view and runs a frame loop that gives screenshot requests their turn.
 */
package com.ea.ironmonkey;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Choreographer;
import android.view.SurfaceView;

public class GameActivity extends Activity implements Choreographer.FrameCallback {

    private SurfaceView mSurfaceView;
    private boolean mRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView();
        mSurfaceView = findIsisSurfaceView();
    }

    protected void setMainContentView() {
    }

    protected SurfaceView findIsisSurfaceView() {
        return null;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /** Starts the frame loop. */
    protected void initalise() {
        if (!mRunning) {
            mRunning = true;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (mRunning && !isFinishing()) {
            handleScreenshotRequest();
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    protected void onDestroy() {
        mRunning = false;
        super.onDestroy();
    }

    public Point getScreenRealSize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public void requestScreenshot() {
    }

    public void handleScreenshotRequest() {
    }

    public boolean enableImmersive() {
        return false;
    }
}
