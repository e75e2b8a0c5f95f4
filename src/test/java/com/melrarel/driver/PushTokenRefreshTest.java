/*
 * Runs RegistrationIntentService's work once on the test thread. Afterwards the session must hold
 * a non-empty registration id equal to what InstanceID returns for the GCM scope on this install.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.melrarel.driver.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTokenRefreshTest extends AppTestBase {

    @Test
    public void theRegistrationServiceStoresThisInstallsToken() throws Exception {
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        String token = session().getRegId();
        assertFalse(token.isEmpty());
        // getToken is called again for the comparison, so the test expects the same token for the
        // same install and scope.
        assertEquals(InstanceID.getInstance(app).getToken("", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), token);
    }
}
