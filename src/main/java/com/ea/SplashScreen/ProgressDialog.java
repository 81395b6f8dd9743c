/*
 * Shows download progress in a full-screen dialog that cannot be cancelled. The first Update
 * creates the dialog on the UI thread; each later Update refreshes its title, bar, percentage and
 * size line. CreateInstance and GetInstance share one static instance tied to the first activity
 * passed in. destroyProgressDialog dismisses the dialog on the UI thread and clears the instance
 * at once, so a CreateInstance call after it builds a new one.
 */
package com.ea.SplashScreen;

import android.app.Dialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.fifamobile.FifaMainActivity;
import com.tencent.fifamobile.R;

/**
 * Singleton popup (R.layout.progressdialog) that shows the progress of the app download. The first
 * Update opens it, later ones update it; destroyProgressDialog closes it and clears the instance.
 */
public class ProgressDialog
{
    private static final String LOG_TAG = "ProgressDialog";

    protected ProgressDialog(FifaMainActivity activity)
    {
        this.mMainActivityInstance = activity;
        this.mDialog = null;
    }

    public static ProgressDialog GetInstance()
    {
        return mInstance;
    }

    public static ProgressDialog CreateInstance(FifaMainActivity activity)
    {
        // Later calls return the existing instance and ignore their activity argument.
        if (mInstance == null)
        {
            mInstance = new ProgressDialog(activity);
        }

        return mInstance;
    }

    /**
     * downloaded of total fills the bar and the percentage; textBefore and textAfter frame the
     * size line.
     */
    public void Update(final int downloaded, final int total, final String title, final String textBefore, final String textAfter)
    {
        // Update may be called from any thread, because the views are touched only inside this
        // runnable on the UI thread.
        mMainActivityInstance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (mDialog == null)
                    {
                        mDialog = new Dialog(mMainActivityInstance, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        // Since it cannot be cancelled, the back key cannot close it; only
                        // destroyProgressDialog does.
                        mDialog.setCancelable(false);
                        mDialog.setContentView(R.layout.progressdialog);
                        mDialog.show();
                    }

                    // Multiplying as a long avoids int overflow: 30,000,000 of 60,000,000 gives
                    // 3,000,000,000 / 60,000,000 = 50%. A total of zero or less shows 0%.
                    int percent = total > 0 ? (int) (downloaded * 100L / total) : 0;
                    ((TextView) mDialog.findViewById(R.id.titleView)).setText(title);
                    ProgressBar progressBar = mDialog.findViewById(R.id.progressBar);
                    // The bar takes the raw counts as its max and progress, so its fill matches
                    // the percentage.
                    progressBar.setMax(total);
                    // The size line below joins textBefore, downloaded/total and textAfter; for
                    // example, "Size: " with 512 of 2048 and " KB" reads "Size: 512/2048 KB".
                    progressBar.setProgress(downloaded);
                    ((TextView) mDialog.findViewById(R.id.percentDownloadDone)).setText(percent + "%");
                    ((TextView) mDialog.findViewById(R.id.totalDownloadSize)).setText(textBefore + downloaded + "/" + total + textAfter);
                }
                catch (final Exception e)
                {
                    // Errors, such as a view missing from the layout, are logged here rather than
                    // thrown on the UI thread.
                    Log.e(LOG_TAG, "Exceptions " + e.getMessage(), e);
                }
            }
        });
    }

    public void destroyProgressDialog()
    {
        Log.d(LOG_TAG, "destroyProgressDialog called");
        mMainActivityInstance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mDialog != null)
                {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        // Cleared at once, before the queued dismiss runs, so GetInstance returns null from this
        // point on.
        mInstance = null;
    }

    private FifaMainActivity mMainActivityInstance;
    private Dialog mDialog;
    private static ProgressDialog mInstance = null;
}
