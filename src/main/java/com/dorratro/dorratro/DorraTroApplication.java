package com.dorratro.dorratro;

import android.app.Application;

import com.amplitude.api.Amplitude;

/** Initializes Amplitude, which logs nothing before, for every entry point. */
public class DorraTroApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_api_key));
    }
}
