/*
 * Stand-in for droid-fu's com.github.droidfu.DroidFuApplication, which is not served by Maven
 * Central: the app's Application base, here plain android.app.Application.
 */
package com.github.droidfu;

import android.app.Application;

public class DroidFuApplication extends Application {
}
