package com.tencent.fifamobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A permission rationale screen shown as a dialog-like activity. Touching outside it does nothing,
 * and Back sends the task to the background.
 */
public class PermissionsRationaleDialogBoxActivity extends Activity implements OnClickListener {

    /**
     * Holds the most recently created instance. OpenAppSettings reads it, so that method only
     * works after onCreate has run.
     */
    private static PermissionsRationaleDialogBoxActivity instance = null;
    private static final int REQUEST_APP_SETTINGS = 123;
    // Declare the elements of the Permissions Rationale Dialog
    private Button ok_btn;
    private Button open_app_settings_btn;
    private TextView text_view;
    private RelativeLayout relative_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        // This must come before setContentView; requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissions_rationale_dialog_box_china);

        // Set the permissions rationale dialog box so that when touched outside it will do nothing (the dialog box needs to manualy closed - if the user want
        // to proceed with the game)
        setFinishOnTouchOutside(false);

        // Set up the "OK" button and its actions
        ok_btn = findViewById(R.id.ok_btn_id);
        ok_btn.setText(R.string.ok_button);
        ok_btn.setOnClickListener(this);

        // Set up the "Open App. Settings" button and its actions
        open_app_settings_btn = findViewById(R.id.open_app_settings_btn_id);
        open_app_settings_btn.setText(R.string.open_app_settings_button);
        open_app_settings_btn.setOnClickListener(this);

        // Configure the dialog box text
        text_view = findViewById(R.id.text_view_id);
        text_view.setText(R.string.access_request_read_phone_state_explanation);

        // Let the dialog box screen receive clicks
        relative_layout = findViewById(R.id.dialog_box_screen);
        relative_layout.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
             // Only the first Back press counts, not auto-repeats. It hides the whole task instead
             // of finishing, so the rationale is still showing when the user returns.
             if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
               this.moveTaskToBack(true);
               return true;
             }
             return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View android_view) {
        int id = android_view.getId();
        if (id == R.id.dialog_box_screen) {
            // Do nothing...
        } else if (id == R.id.open_app_settings_btn_id) {
            OpenAppSettings();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (id == R.id.ok_btn_id) {
            finish();
        }
    }

    private static void OpenAppSettings() {
        // The "package:" URI opens this app's own details page in system Settings.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + instance.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

}
