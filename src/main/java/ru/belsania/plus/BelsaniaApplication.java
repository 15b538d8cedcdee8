/*
 * Initializes the Yandex metrics counter with the application context when the application process
 * starts.
 */
package ru.belsania.plus;

import android.app.Application;

import com.yandex.metrica.Counter;

public class BelsaniaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Counter.initialize(getApplicationContext());
	}
}
