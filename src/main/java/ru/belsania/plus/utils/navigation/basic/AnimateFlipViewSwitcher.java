/*
 * Swaps screens inside an Android ViewSwitcher with a short 3D flip. The old screen turns from 0
 * to 90 degrees while shrinking, and the new one turns from 270 to 360 degrees while growing once
 * the first half ends. Two FrameLayout holders trade roles on every switch, so the new view always
 * goes into the hidden holder. When the incoming flip ends, the stored callback runs and the
 * holder that was left is emptied. The modal frame calls do nothing here.
 */
package ru.belsania.plus.utils.navigation.basic;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import ru.belsania.plus.R;
import ru.belsania.plus.helpers.Flip3dAnimation;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.ViewSwitcher;

public class AnimateFlipViewSwitcher implements ViewSwitcher  {

	/**
	 * Length in milliseconds of each flip half; the in set starts this much later, so the two
	 * halves play one after the other.
	 */
	private final long FLIP_TIME = 50L;
		
	private Runnable _whenDone;
	private ViewGroup _fromFrame;
	private ViewGroup _toFrame;

	private android.widget.ViewSwitcher _navigationFrame;

	public AnimateFlipViewSwitcher(android.widget.ViewSwitcher mainNavFrame) {
		Resources res = Resources.instance();
		
	    // Both flips pivot on the screen centre, half of the reported width and height, e.g. (540,
	    // 960) for a 1080 by 1920 screen.
	    Flip3dAnimation out = new Flip3dAnimation(0, 90, res.width()/2.0F, res.height()/2.0F);
	    out.setDuration(FLIP_TIME);
	    out.setFillAfter(true);
	    out.setInterpolator(new AccelerateInterpolator());

	    Flip3dAnimation in = new Flip3dAnimation(270, 360, res.width()/2.0F, res.height()/2.0F);
	    in.setDuration(FLIP_TIME);
	    in.setFillAfter(true);
	    in.setInterpolator(new AccelerateInterpolator());
		    
	    //add the animation from XML
	    AnimationSet outs = new AnimationSet(false);
	    outs.addAnimation(out);
	    outs.addAnimation(AnimationUtils.loadAnimation(Resources.instance().context(), R.anim.shrink_to_mid));
	    
	    AnimationSet ins = new AnimationSet(false);
	    ins.addAnimation(in);
	    ins.addAnimation(AnimationUtils.loadAnimation(Resources.instance().context(), R.anim.grow_from_mid));
	    ins.setStartOffset(FLIP_TIME);
	    
	    _navigationFrame = mainNavFrame;
	    
	    _fromFrame = new FrameLayout(mainNavFrame.getContext());
	    _fromFrame.setTag("from");	    
	    _toFrame = new FrameLayout(mainNavFrame.getContext());
	    _toFrame.setTag("to");

	    // Earlier children are dropped so the switcher holds only these two holders: the to holder
	    // at index 0, shown first, and the from holder at index 1.
	    _navigationFrame.removeAllViews();

	    //Insert The Views (Frame Layout) specific which view will be visible
	    _navigationFrame.addView(_toFrame);
	    _navigationFrame.addView(_fromFrame);
	    
	    // initAnimation sets a LinearInterpolator on both flips, replacing the
	    // AccelerateInterpolator set above.
	    initAnimation(in);
	    initAnimation(out);
	    
	    //Associate the animation listener for the in animation
	    in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (_whenDone != null)_whenDone.run();
		        _fromFrame.removeAllViews();
			}
		});

	    _navigationFrame.setOutAnimation(outs);
	    _navigationFrame.setInAnimation(ins);
	}

	public static AnimateFlipViewSwitcher flipSwitcher(android.widget.ViewSwitcher mainNavFrame) {
		return new AnimateFlipViewSwitcher(mainNavFrame);
	}
	
	@Override
	public void doSwitching(View to, final Runnable whenDone, boolean useSecondaryAnimation) {
		if (to == null)return;

		// Swapping first makes the shown holder the from holder; e.g. on the first call index 0 is
		// shown, so the view goes into index 1 and showNext brings it up.
		switchFrames();

		_whenDone = whenDone;
		_toFrame.removeAllViews();
		_toFrame.addView(to);
		_navigationFrame.showNext();
	}
	
	private void switchFrames() {
		ViewGroup temp = _toFrame;
		_toFrame = _fromFrame;
		_fromFrame = temp;
	}
	
	private void initAnimation(Animation animation) {
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(0);
		animation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public void showModalFrame() {		
	}

	@Override
	public void hideModalFrame() {		
	}
	
}
