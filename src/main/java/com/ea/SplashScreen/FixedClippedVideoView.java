package com.ea.SplashScreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that takes the whole size its parent offers instead of the clip's aspect ratio, so the
 * boot video fills the screen and is clipped at its edges.
 */
public class FixedClippedVideoView extends VideoView
{
    public FixedClippedVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
