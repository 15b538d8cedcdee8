/*
 * Gives access to the root Android view of a screen.
 */
package ru.belsania.plus.utils.navigation;

import android.view.View;

public interface AppView {
	public View view();
}
