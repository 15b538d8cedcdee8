// Stand-in for Yandex Metrica (not served here): initialisation is only remembered, nothing is sent.
package com.yandex.metrica;

import android.content.Context;

public class Counter {

	private static boolean sInitialized;

	public static void initialize(Context context) {
		sInitialized = true;
	}
}
