/*
 * Test NavigationManager runs before each forward; a match cancels it.
 */
package ru.belsania.plus.utils.navigation;

import java.util.Stack;

public interface SwitchCondition {
	boolean isMatch(Stack<ViewController> controllers, ViewController targetViewController);
}
