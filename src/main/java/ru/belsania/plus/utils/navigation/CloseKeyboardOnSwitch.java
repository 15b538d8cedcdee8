/*
 * Hides the soft keyboard of the screen being left on each navigation step. Before a forward
 * switch it takes the top of the stack, which has not yet been pushed over; before a back switch
 * it takes the popped controller. Controllers with no view are skipped.
 */
package ru.belsania.plus.utils.navigation;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Stack;

import ru.belsania.plus.utils.PlatformInfo;

public class CloseKeyboardOnSwitch implements NavigationEventsListener{

	@Override
	public void handleBeforeViewSwitch(Stack<ViewController> controllersStack,ViewController targetViewController)  {
		// An empty stack means no screen is shown yet, so there is nothing to hide.
		if(!controllersStack.isEmpty()){
			ViewController viewController = controllersStack.lastElement();
			hideKeybord(viewController);
		}
	}
	
	@Override
	public void handleBeforeBackSwitch(ViewController currentViewController) {
		hideKeybord(currentViewController);
	}

	@Override
	public void handleSwitchStarted() {
	}

	@Override
	public void handleSwitchCompleted() {
	}
	
	private void hideKeybord(ViewController currentViewController){
		InputMethodManager inputMethodManager = (InputMethodManager) PlatformInfo
				.safeContext().getSystemService(Context.INPUT_METHOD_SERVICE);	
		if(currentViewController.view() != null) {
			View v = currentViewController.view().view();
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
	}
}
