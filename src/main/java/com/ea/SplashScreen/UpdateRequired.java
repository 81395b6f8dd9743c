/*
 * Shows a full-screen dialog that cannot be cancelled, telling the user an update is required. The
 * first Update builds it on the UI thread and later calls refresh its texts. Clicking the OK
 * button is the only way this class closes the dialog: it dismisses the dialog, clears the shared
 * instance, and then tells the activity through NativeDolphinOkClicked.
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
 * Singleton popup (R.layout.dolphin_update_required) telling that an update must be installed.
 * Its one button reports NativeDolphinOkClicked and closes the popup.
 */
public class UpdateRequired
{
    private static final String LOG_TAG = "UpdateRequired";

    protected UpdateRequired(FifaMainActivity activity)
    {
        this.mMainActivityInstance = activity;
        this.mDialog = null;
    }

    public static UpdateRequired CreateInstance(FifaMainActivity activity)
    {
        if (mInstance == null)
        {
            // Only the first activity passed in is kept; later calls return the same instance.
            mInstance = new UpdateRequired(activity);
        }

        return mInstance;
    }

    public void Update(final String title, final String text, final String buttonText)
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
                        // Neither the back key nor a tap outside can close it, so the button is
                        // the only way out.
                        mDialog.setCancelable(false);
                        mDialog.setContentView(R.layout.dolphin_update_required);
                        mDialog.show();
                    }

                    ((TextView) mDialog.findViewById(R.id.updateRequiredTitle)).setText(title);
                    ((TextView) mDialog.findViewById(R.id.updateRequiredText)).setText(text);
                    Button okButton = mDialog.findViewById(R.id.okButton);
                    okButton.setText(buttonText);
                    // The listener is set again on each Update, and each new one replaces the
                    // previous one.
                    okButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Dismissing first means the native handler runs after the popup is
                            // gone, and can open a new one through CreateInstance.
                            destroyUpdateRequired();
                            mMainActivityInstance.NativeDolphinOkClicked();
                        }
                    });
                }
                catch (final Exception e)
                {
                    // A failure, such as a view missing from the layout, is logged, and the dialog
                    // may be left partly filled in.
                    Log.e(LOG_TAG, "Exceptions " + e.getMessage(), e);
                }
            }
        });
    }

    private void destroyUpdateRequired()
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
    private static UpdateRequired mInstance = null;
}
