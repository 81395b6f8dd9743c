/*
 * Contract for objects that adjust a given SurfaceView, as ContextPreserver does.
 */
package com.tencent.fifamobile;

import android.view.SurfaceView;

public interface ContextPreserverInterface {

    void preserve(SurfaceView surfaceView);

}
