/*
 * Stand-in for the engine's activity base class (com.ea.ironmonkey.GameActivity), which no
 * registry serves. It does for its subclass only what that base does: sets the content view,
 * keeps the engine's surface view, has the app's ContextPreserver keep its GL context over a pause
 * and runs a frame loop that gives screenshot requests their turn.
 */
package com.ea.ironmonkey;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.tencent.fifamobile.ContextPreserver;

public class GameActivity extends Activity implements Runnable {

    /** One frame each 16 ms, as at 60 frames a second. */
    private static final long FRAME_MS = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceView mSurfaceView;
    private boolean mRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView();
        mSurfaceView = findIsisSurfaceView();
        new ContextPreserver().preserve(mSurfaceView);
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
            mHandler.postDelayed(this, FRAME_MS);
        }
    }

    /** A frame of the game loop. */
    @Override
    public void run() {
        if (mRunning && !isFinishing()) {
            handleScreenshotRequest();
            mHandler.postDelayed(this, FRAME_MS);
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
