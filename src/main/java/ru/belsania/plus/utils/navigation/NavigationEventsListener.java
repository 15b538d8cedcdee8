/*
 * Callbacks NavigationManager sends before forward and back switches and when a switch starts and
 * completes.
 */
package ru.belsania.plus.utils.navigation;

import java.util.Stack;

public interface NavigationEventsListener {
	void handleBeforeViewSwitch(Stack<ViewController> controllersStack, ViewController targetViewController);
	void handleBeforeBackSwitch(ViewController currentViewController);
	void handleSwitchStarted();
	void handleSwitchCompleted();
}
