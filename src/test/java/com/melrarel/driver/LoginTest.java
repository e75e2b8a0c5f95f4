package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrarel.driver.utility.SessionManager;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loggingInWithTheSeededAccountSavesTheSessionAndOpensMain() {
        SessionManager session = logIn();
        assertTrue(session.getIsDriverLoggedIn());
        assertEquals(server.driver(EMAIL).get("token"), session.getSessionToken());
        assertEquals("driver_1_listener", session.getListenerChannel());
    }
}
