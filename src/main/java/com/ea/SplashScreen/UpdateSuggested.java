/*
 * Shows a full-screen dialog that cannot be cancelled, offering an update with two buttons. The
 * first Update builds it on the UI thread and later calls refresh its texts and listeners. Either
 * button dismisses the dialog and clears the shared instance before telling the activity what was
 * chosen: NativeDolphinCancelClicked for cancel, NativeDolphinProceedWithDownload for OK. No other
 * path in this class closes it.
 */
package com.ea.SplashScreen;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.fifamobile.FifaMainActivity;
import com.tencent.fifamobile.R;

/**
 * Singleton popup (R.layout.dolphin_update_suggested) offering an update. Cancel reports
 * NativeDolphinCancelClicked, OK reports NativeDolphinProceedWithDownload; either closes the popup.
 */
public class UpdateSuggested
{
    private static final String LOG_TAG = "UpdateSuggested";

    protected UpdateSuggested(FifaMainActivity activity)
    {
        this.mMainActivityInstance = activity;
        this.mDialog = null;
    }

    public static UpdateSuggested CreateInstance(FifaMainActivity activity)
    {
        if (mInstance == null)
        {
            // Only the first activity passed in is kept; later calls return the same instance
            // until a button clears it.
            mInstance = new UpdateSuggested(activity);
        }

        return mInstance;
    }

    public void Update(final String title, final String text, final String cancelText, final String okText)
    {
        // Views are created and changed only on the UI thread, so Update can be called from any
        // thread.
        mMainActivityInstance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (mDialog == null)
                    {
                        mDialog = new Dialog(mMainActivityInstance, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        // Neither the back key nor a tap outside can close it, so one of the two
                        // buttons has to be pressed.
                        mDialog.setCancelable(false);
                        mDialog.setContentView(R.layout.dolphin_update_suggested);
                        mDialog.show();
                    }

                    ((TextView) mDialog.findViewById(R.id.updateSuggestedTitle)).setText(title);
                    ((TextView) mDialog.findViewById(R.id.updateSuggestedText)).setText(text);
                    Button cancelButton = mDialog.findViewById(R.id.cancelButton);
                    cancelButton.setText(cancelText);
                    // Each Update sets this listener again, replacing the previous one, so a click
                    // never reports twice.
                    cancelButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Cleanup runs before the activity is told, so its handler sees no
                            // instance and can show another popup.
                            destroyUpdateSuggested();
                            mMainActivityInstance.NativeDolphinCancelClicked();
                        }
                    });
                    Button okButton = mDialog.findViewById(R.id.okButton);
                    okButton.setText(okText);
                    // The OK listener follows the same order as cancel: close the popup first,
                    // then report the choice.
                    okButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The popup is gone before the download begins, so a progress dialog
                            // opened by the handler is not shown underneath it.
                            destroyUpdateSuggested();
                            mMainActivityInstance.NativeDolphinProceedWithDownload();
                        }
                    });
                }
                catch (final Exception e)
                {
                    // A failure, such as a view missing from the layout, is logged, and the dialog
                    // may be left without working buttons.
                    Log.e(LOG_TAG, "Exceptions " + e.getMessage(), e);
                }
            }
        });
    }

    private void destroyUpdateSuggested()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
        // Clearing the instance lets the next CreateInstance build a new popup with the activity
        // passed to it.
        mInstance = null;
    }

    private FifaMainActivity mMainActivityInstance;
    private Dialog mDialog;
    private static UpdateSuggested mInstance = null;
}
