/*
 * Responds to instance ID token refreshes by reading the current token from FirebaseInstanceId
 * into a local variable.
 */
package com.garvavio.fetswalletmobile;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseNotificationService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh(){

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    }
}
