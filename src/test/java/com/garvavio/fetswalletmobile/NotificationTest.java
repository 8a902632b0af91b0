/*
 * Starts the notification screen with title and data extras and checks that they appear in its
 * dialog, whose close button finishes the screen. It then resolves the service the app declares
 * for the instance-ID event and starts it, checking that a push token exists.
 */
package com.garvavio.fetswalletmobile;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 11 and 12: the push-message screen and the push-token service. */
public class NotificationTest extends AppTest {
    @Test
    public void pushMessageShownInDialog() {
        // The extras use the keys title and data, which the dialog shows as its title and body.
        Intent in = new Intent(app(), cloudNotificationActivity.class).putExtra("title", "Service notice").putExtra("data", "Transfers resume at 10:00");
        cloudNotificationActivity a = Robolectric.buildActivity(cloudNotificationActivity.class, in).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Service notice", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals("Transfers resume at 10:00", ((TextView) d.findViewById(R.id.bodyTxt)).getText().toString());
        click(d.getWindow().getDecorView(), R.id.notifyDialogClose);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushServiceRefreshesToken() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app().getPackageName());
        // Resolving the action within the app's own package proves the service is declared for
        // that event.
        ResolveInfo found = app().getPackageManager().resolveService(event, 0);
        assertEquals(FirebaseNotificationService.class.getName(), found.serviceInfo.name);
        Robolectric.buildService(FirebaseNotificationService.class, event).create().startCommand(0, 1);
        assertNotNull(FirebaseInstanceId.getInstance().getToken());
    }
}
