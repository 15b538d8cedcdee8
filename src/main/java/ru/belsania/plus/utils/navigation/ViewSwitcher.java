/*
 * Shows a new view for NavigationManager and runs the given Runnable to report completion; also
 * shows and hides a modal frame.
 */
package ru.belsania.plus.utils.navigation;

import android.view.View;

public interface ViewSwitcher {

	static final String FROM_FRAME_TAG = "viewSwitcherFromFrameTag";
	static final String TO_FRAME_TAG = "viewSwitcherToFrameTag";

	public void doSwitching(View next, Runnable notifyCompleted, boolean useSecondaryAnimation);
	public void showModalFrame();
	public void hideModalFrame();
}
