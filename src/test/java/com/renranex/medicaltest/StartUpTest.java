package com.renranex.medicaltest;

import static org.junit.Assert.assertTrue;

import com.renranex.medicaltest.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void launcherFetchesTokenAndShowsServersLoginText() {
        LoginActivity login = AppTestSupport.launch();
        // Only "Log in" is checked, so the server's surrounding wording can vary.
        assertTrue(AppTestSupport.text(login.getWindow().getDecorView(), R.id.dummy).contains("Log in"));
    }
}
