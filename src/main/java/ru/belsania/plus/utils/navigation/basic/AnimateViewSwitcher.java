/*
 * Switches screens in two Android ViewSwitchers, a main navigation one and a modal one, by
 * cross-fading between two tagged holder frames in each. The constructor adopts holders already
 * tagged in each switcher, creates any that are missing, then builds the animations once.
 * doSwitching picks the switcher by its flag, swaps that switcher's holders, fills the hidden
 * holder and calls showNext. When the 800 ms fade-out ends, the stored callback runs and the old
 * holders are emptied. showModalFrame and hideModalFrame slide the whole modal switcher in from
 * the bottom or out to it.
 */
package ru.belsania.plus.utils.navigation.basic;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import ru.belsania.plus.R;
import ru.belsania.plus.helpers.Flip3dAnimation;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.ViewSwitcher;

public class AnimateViewSwitcher implements ViewSwitcher {

	private final long FLIP_TIME = 3L;
	private Animation _fadeInAnim;
	private Animation _fadeOutAnim;
	private AnimationSet _flipInAnim;
	private AnimationSet _flipOutAnim;
	private Runnable _whenDone;
	private ViewGroup _fromFrame;
	private ViewGroup _toFrame;
	private ViewGroup _modalFromFrame;
	private ViewGroup _modalToFrame;
	private android.widget.ViewSwitcher _navigationFrame;
	private android.widget.ViewSwitcher _modalFrame;

	private AnimateViewSwitcher(android.widget.ViewSwitcher mainNavFrame, android.widget.ViewSwitcher modalSwitcher) {

		_navigationFrame = mainNavFrame;
		_modalFrame = modalSwitcher;

		// Holders are looked up by tag before any are created, so a second instance on the same
		// switchers reuses their frames; children without a tag are skipped.
		for (int i = 0; i < _navigationFrame.getChildCount(); i++) {
			View child = _navigationFrame.getChildAt(i);
			if (child != null && child.getTag() != null) {
				if (child.getTag().equals(TO_FRAME_TAG))_toFrame = (ViewGroup) child;
				if (child.getTag().equals(FROM_FRAME_TAG))_fromFrame = (ViewGroup) child;
			}
		}
		
		// A missing holder is created and appended, the to holder before the from holder.
		if (_toFrame == null) {
			_toFrame = new FrameLayout(mainNavFrame.getContext());
			_toFrame.setTag(TO_FRAME_TAG);
			_navigationFrame.addView(_toFrame);
		}
		
		if (_fromFrame == null) {
			_fromFrame = new FrameLayout(mainNavFrame.getContext());
			_fromFrame.setTag(FROM_FRAME_TAG);
			_navigationFrame.addView(_fromFrame);
		}

		for (int i=0;i<_modalFrame.getChildCount();i++) {
			View child = _modalFrame.getChildAt(i);
			if (child!=null&&child.getTag()!=null) {
				if (child.getTag().equals(TO_FRAME_TAG))_modalToFrame = (ViewGroup) child;
				if (child.getTag().equals(FROM_FRAME_TAG))_modalFromFrame = (ViewGroup) child;
			}
		}
		
		if (_modalToFrame == null) {
			_modalToFrame = new FrameLayout(modalSwitcher.getContext());
			_modalToFrame.setTag(TO_FRAME_TAG);
			_modalFrame.addView(_modalToFrame);
		}
		
		if (_modalFromFrame == null) {
			_modalFromFrame = new FrameLayout(modalSwitcher.getContext());
			_modalFromFrame.setTag(FROM_FRAME_TAG);
			_modalFrame.addView(_modalFromFrame);
		}

		initAnimations();
	}

	public static AnimateViewSwitcher complexSwitcher(android.widget.ViewSwitcher mainNavFrame, android.widget.ViewSwitcher modalSwitcher) {
		return new AnimateViewSwitcher(mainNavFrame, modalSwitcher);
	}
	
	@Override
	public void showModalFrame() {
		// The switcher is made visible before the slide starts, so the slide-in can be seen.
		_modalFrame.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(Resources.instance().context(), R.anim.animation_show_from_bottom);
		_modalFrame.startAnimation(anim);
	}
	
	@Override
	public void hideModalFrame() {
		Animation anim = AnimationUtils.loadAnimation(Resources.instance().context(), R.anim.animation_hide_to_bottom);
		// The switcher stays visible while it slides out and turns INVISIBLE only at the end;
		// unlike GONE, this keeps its space in the layout.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				_modalFrame.setVisibility(View.INVISIBLE);
			}
		});
		_modalFrame.startAnimation(anim);
	}

	private void initAnimations() {
		// -- fade in && fade out
		_fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		initFadeAnimation(_fadeInAnim);
		_fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		initFadeAnimation(_fadeOutAnim);

		// -- flip in && flip out
		Resources res = Resources.instance();

		Flip3dAnimation out = new Flip3dAnimation(0, 90, res.width()/2.0F, res.height()/2.0F);
		out.setDuration(FLIP_TIME);
		out.setFillAfter(true);
		out.setInterpolator(new AccelerateInterpolator());

		Flip3dAnimation in = new Flip3dAnimation(270, 360, res.width()/2.0F, res.height()/2.0F);
		in.setDuration(FLIP_TIME);
		in.setFillAfter(true);
		in.setInterpolator(new AccelerateInterpolator());

		// These sets hold the bottom slide animations loaded from XML. The out set's listener runs
		// the callback and empties only the main old holder.
		_flipOutAnim = new AnimationSet(false);
		_flipOutAnim.addAnimation(AnimationUtils.loadAnimation(Resources.instance().context(), R.anim.animation_hide_to_bottom));
		_flipInAnim = new AnimationSet(false);
		_flipInAnim.addAnimation(AnimationUtils.loadAnimation(Resources.instance().context(), R.anim.animation_show_from_bottom));

		_fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The callback runs before the old frame is emptied. The fade serves the main and
				// the modal switcher, so both hidden frames are emptied.
				if (_whenDone != null)_whenDone.run();
				_fromFrame.removeAllViews();
				_modalFromFrame.removeAllViews();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		_flipOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (_whenDone != null)_whenDone.run();
				_fromFrame.removeAllViews();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		initFlipAnimation(_flipInAnim);
		initFlipAnimation(_flipOutAnim);
	}

	@Override
	public void doSwitching(View to, final Runnable whenDone, boolean useSecondaryAnimation) {
		if (to == null)return;

		// The flag selects the modal switcher and its holders; otherwise the main ones are used.
		android.widget.ViewSwitcher currentFrame;
		if (useSecondaryAnimation)currentFrame = _modalFrame;
		else currentFrame = _navigationFrame;

		ViewGroup currentFromFrame;
		if (useSecondaryAnimation)currentFromFrame = _modalFromFrame;
		else currentFromFrame = _fromFrame;

		ViewGroup currentToFrame;
		if (useSecondaryAnimation)currentToFrame = _modalToFrame;
		else currentToFrame = _toFrame;

		// The shared fade pair is installed before each switch, so the fade-out listener fires for
		// whichever switcher runs.
		if (useSecondaryAnimation) {
			currentFrame.setInAnimation(_fadeInAnim);
			currentFrame.setOutAnimation(_fadeOutAnim);
		} else {
			currentFrame.setInAnimation(_fadeInAnim);
			currentFrame.setOutAnimation(_fadeOutAnim);
		}

		switchFrames(currentFromFrame, currentToFrame);

		// One callback field serves both switchers, so the fade-out end runs the callback from the
		// latest call.
		_whenDone = whenDone;
		if (useSecondaryAnimation) {
			_modalToFrame.removeAllViews();
			_modalToFrame.addView(to);
		}
		else {
			_toFrame.removeAllViews();
			_toFrame.addView(to);
		}

		currentFrame.showNext();
	}

	/**
	 * Identity with the modal from holder decides which pair trades places; e.g. a modal switch
	 * swaps only the modal pair and leaves the main pair as it was.
	 */
	private void switchFrames(ViewGroup from, ViewGroup to) {
		if (from == _modalFromFrame) {
			_modalFromFrame = to;
			_modalToFrame = from;
			return;
		}
		ViewGroup temp = _toFrame;
		_toFrame = _fromFrame;
		_fromFrame = temp;
	}

	private void initFadeAnimation(Animation animation) {
		// In and out fades start together on showNext, giving an 800 ms cross-fade.
		animation.setDuration(800L);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(0);
		animation.setRepeatMode(Animation.RESTART);
	}

	private void initFlipAnimation(Animation animation) {
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(0);
		animation.setRepeatMode(Animation.RESTART);
	}
	
}
