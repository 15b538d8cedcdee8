/*
 * Holds one lazily created Handler, bound to the Looper of whichever thread first calls init() or
 * get(); every post goes to that thread.
 */
package ru.belsania.plus.utils.concurrency;

import android.os.Handler;

public class CTHandler {
	
	private static Handler _handler;
	
	public static void init(){
		get();
	}
	
	public static Handler get(){
		if (_handler == null){
			_handler = new Handler();
		}
		return _handler;
	}
	
	public static void putHandlerUseThisMethodForTestingOnly(Handler handler){
	    _handler = handler;
	}
	
}
