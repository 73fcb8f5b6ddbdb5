/*
 * Registers the application as AppContext's shared context when the process starts.
 */
package com.elbelix.base;

import android.app.Application;

import com.dotools.utils.AppContext;

public class ThemeApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.setContext(this);
	}
}
