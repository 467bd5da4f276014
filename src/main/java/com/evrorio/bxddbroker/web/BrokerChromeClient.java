package com.evrorio.bxddbroker.web;

import android.webkit.WebChromeClient;

/**
 * Plain WebChromeClient for the app's web views; the page title comes from the intent, not from
 * the page.
 */
public class BrokerChromeClient extends WebChromeClient {

    /**
     * It overrides none of WebChromeClient's callbacks, so its behaviour is the default.
     */
    public BrokerChromeClient() {
    }
}
