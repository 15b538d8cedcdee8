/*
 * Switches screens in an Android ViewSwitcher with no animation. Two FrameLayout holders are
 * swapped on each call, so the new view always goes into the holder not shown.
 */
package ru.belsania.plus.utils.navigation.basic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.belsania.plus.utils.navigation.ViewSwitcher;

public class DefaultViewSwitcher implements ViewSwitcher {

	private ViewGroup _fromFrame;
	private ViewGroup _toFrame;

	private android.widget.ViewSwitcher _navigationFrame;

	public DefaultViewSwitcher(android.widget.ViewSwitcher mainNavFrame) {
		_navigationFrame = mainNavFrame;

		_fromFrame = new FrameLayout(mainNavFrame.getContext());
		_fromFrame.setTag(FROM_FRAME_TAG);
		_toFrame = new FrameLayout(mainNavFrame.getContext());
		_toFrame.setTag(TO_FRAME_TAG);

		_navigationFrame.addView(_toFrame);
		_navigationFrame.addView(_fromFrame);
	}

	@Override
	public void doSwitching(View to, Runnable whenDone, boolean useSecondaryAnimation) {
		if (to == null)return;

		switchFrames();

		_toFrame.removeAllViews();
		_toFrame.addView(to);
		_navigationFrame.showNext();

		// With no animation to wait for, the old holder is emptied right after showNext. The
		// callback then runs before doSwitching returns, after the clearing rather than before it
		// as in the animated switchers.
		_fromFrame.removeAllViews();
		if (whenDone != null)whenDone.run();
	}

	private void switchFrames() {
		ViewGroup temp = _toFrame;
		_toFrame = _fromFrame;
		_fromFrame = temp;
	}

	@Override
	public void showModalFrame() {		
	}

	@Override
	public void hideModalFrame() {		
	}

}
