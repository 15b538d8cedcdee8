/*
 * Matches only when the target is the very instance on top; an empty stack never matches.
 */
package ru.belsania.plus.utils.navigation;

import java.util.Stack;

public class ConditionSameTopObject implements SwitchCondition {

	@Override
	public boolean isMatch(Stack<ViewController> controllers, ViewController targetViewController) {
		return !controllers.empty() && controllers.peek() == targetViewController;
	}

}
