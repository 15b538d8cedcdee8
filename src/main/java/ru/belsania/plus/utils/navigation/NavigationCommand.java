/*
 * Action run against the navigation manager passed to it.
 */
package ru.belsania.plus.utils.navigation;

public interface NavigationCommand {
	void perform(NavigationManager navigationManager);
}
