package com.mivorio.dev180329.app306957;

import android.app.Application;

/**
 * The application object, reachable from code that has no Context of its own (FileAssetProvider's
 * error messages).
 */
public class MivorioAcraApplication extends Application {
	private static MivorioAcraApplication instance;

	public static MivorioAcraApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
