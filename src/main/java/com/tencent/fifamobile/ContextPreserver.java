/*
 * Keeps the EGL context alive across pauses; casting means the given view must be a GLSurfaceView.
 */
package com.tencent.fifamobile;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceView;

public class ContextPreserver implements ContextPreserverInterface {

    @Override
    public void preserve(SurfaceView surfaceView)  {
        Log.d("ContextPreserver", "Context is finally preserved");
        GLSurfaceView glSurfaceView = (GLSurfaceView) surfaceView;
        glSurfaceView.setPreserveEGLContextOnPause(true);
    }
}
