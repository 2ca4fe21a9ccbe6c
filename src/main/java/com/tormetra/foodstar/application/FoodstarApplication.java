/*
 * Application subclass whose onCreate only calls the default implementation.
 */
package com.tormetra.foodstar.application;

import android.app.Application;

public class FoodstarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
