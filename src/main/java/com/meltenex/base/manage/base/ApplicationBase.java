/*
 * Keeps the running Application in a static field, set in onCreate, so get() can return it
 * anywhere.
 */
package com.meltenex.base.manage.base;

import android.app.Application;

public class ApplicationBase extends Application {

	private static ApplicationBase mApp;



	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
	}



	public static ApplicationBase get() {
		return mApp;
	}

}
