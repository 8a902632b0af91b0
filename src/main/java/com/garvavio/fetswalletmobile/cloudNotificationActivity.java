/*
 * Shows a notice in a full-width, non-cancelable dialog using the title and data extras of the
 * starting intent, and finishes the activity when the dialog's close button is pressed.
 */
package com.garvavio.fetswalletmobile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class cloudNotificationActivity extends AppCompatActivity {

    private ImageButton closeDialog;
    private TextView title,body;
    Dialog notify;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_notification);
        notify= new Dialog(this);
        notify.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notify.setCancelable(false);
        notify.setContentView(R.layout.clould_notify);
        // Set after setContentView so the dialog spans the screen width.
        notify.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        closeDialog = (ImageButton) notify.findViewById(R.id.notifyDialogClose);
        title = (TextView)notify.findViewById(R.id.title);
        body = (TextView)notify.findViewById(R.id.bodyTxt);
        closeDialog.setBackgroundDrawable(null);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before finishing so the dialog is not left attached to a closing
                // activity.
                notify.dismiss();
                finish();
            }
        });
        Intent in = getIntent();
        System.out.println("this service should happened");
        // Defaults to true, so an intent without the extra still shows the dialog; only an
        // explicit false skips it, leaving the activity open with no dialog.
        if(in.getBooleanExtra("fromNotification", true)){
            title.setText(in.getStringExtra("title"));
            body.setText(in.getStringExtra("data"));
            notify.show();
        }
    }
}
