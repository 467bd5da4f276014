package com.evrorio.bxddbroker.appcommon;

import backend.Backend;

/**
 * Robolectric runs this in place of the manifest's BrokerApplication: the backend stand-in is up
 * before the application's own start-up requests.
 */
public class TestBrokerApplication extends BrokerApplication {

    @Override
    public void onCreate() {
        // Started and reset before super.onCreate, so the application's own start-up requests find
        // it listening and holding fresh state.
        Backend.start();
        Backend.reset();
        super.onCreate();
    }
}
