package com.galvivo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** The events of a HiveUiActivity, handed to the screen that runs in it. */
public abstract class OnActivityLifecycle {
    private boolean calledFinish = false;

    /** True once the activity's finish() was called, as opposed to it being destroyed otherwise. */
    public boolean isCalledFinish() { return calledFinish; }

    public void setCalledFinish(boolean calledFinish) { this.calledFinish = calledFinish; }

    public void onCreate(Activity activity, Bundle savedInstanceState) {}

    public void onResume(Activity activity) {}

    public void onPause(Activity activity) {}

    public void onDestroy(Activity activity) {}

    /** True when the screen consumed back; false lets the activity finish. */
    public boolean onBackPressed() { return false; }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {}
}
