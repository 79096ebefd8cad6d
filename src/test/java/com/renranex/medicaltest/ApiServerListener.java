package com.renranex.medicaltest;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the API stand-in server (stubs/) once for the whole test run, outside Robolectric's
 * sandbox, so every test's AppController.onCreate reaches it.
 */
public class ApiServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // Called once before the first test, so every test class shares this one server.
        apistub.ApiServer.start();
    }
}
