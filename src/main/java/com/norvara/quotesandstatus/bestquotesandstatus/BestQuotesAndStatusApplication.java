/*
 * Runs the shared base application setup first, then initializes AppUtils once when the process
 * starts.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import shared.core.BaseApplication;
import shared.core.util.AppUtils;

public class BestQuotesAndStatusApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.init();
    }
}
