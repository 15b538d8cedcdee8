/*
 * Matches when the stack's top reports isSameAs the target; an empty stack never matches.
 */
package ru.belsania.plus.utils.navigation;

import java.util.Stack;

public class ConditionSameTopController implements SwitchCondition {

	@Override
	public boolean isMatch(Stack<ViewController> controllers,
			ViewController targetViewController) {
		return controllers.empty() ? false : controllers.peek().isSameAs(
				targetViewController);
	}

}
