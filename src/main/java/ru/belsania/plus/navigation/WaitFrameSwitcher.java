/*
 * Decorates another ViewSwitcher. Each switch puts the incoming view into the payload area of a
 * freshly inflated frame with a wait overlay, and that frame is passed to the wrapped switcher.
 * The overlay from the latest switch is held statically, so the static show and hide methods fade
 * it in and out. It also drives a separate modal frame given to the constructor, sliding it in
 * from the bottom and out to the bottom.
 */
package ru.belsania.plus.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.ViewSwitcher;

public class WaitFrameSwitcher implements ViewSwitcher {

    private static final int FADE_DURATION = 400;

    private ViewSwitcher _slave;
    private ViewGroup _payloadFrame;
    /**
     * Fully qualified to tell it apart from the imported ViewSwitcher interface; this is the
     * platform widget that showModalFrame and hideModalFrame animate.
     */
    private android.widget.ViewSwitcher _modalFrame;

    public WaitFrameSwitcher(ViewSwitcher slave, android.widget.ViewSwitcher modalFrame) {
        _slave = slave;
        _modalFrame = modalFrame;
    }

    // Wait frame stuff
    private static View _waitFrame;

    public static void showLastWaitFrame() {
        if (_waitFrame != null) {
            _waitFrame.setVisibility(View.VISIBLE);
            // Fades alpha from 0 to 1 over 400 ms; visibility is set first so the fade is actually
            // drawn.
            runAnimation(_waitFrame, new AlphaAnimation(0f, 1f), View.VISIBLE);
        }
    }

    public static void hideLastWaitFrame() {
        // The GONE check stops a second hide call from re-running the fade on an overlay that is
        // already hidden.
        if (_waitFrame != null && _waitFrame.getVisibility() != View.GONE) {
            runAnimation(_waitFrame, new AlphaAnimation(1f, 0f), View.GONE);
        }
    }

    @Override
    public void doSwitching(View to, final Runnable whenDone, boolean useSecondaryAnimation) {
        ViewGroup decorationFrame = (ViewGroup)Resources.instance().inflateLayout(R.layout.decorator_frame_wait);

        final ViewGroup oldPayloadFrame = _payloadFrame;
        // Emptying the old payload frame detaches the previous view, so that view can be added to
        // a new frame in a later switch without addView throwing.
        if (oldPayloadFrame != null) oldPayloadFrame.removeAllViews();

        _payloadFrame = (ViewGroup)decorationFrame.findViewById(R.id.payload_frame);

        _waitFrame = (ViewGroup)decorationFrame.findViewById(R.id.wait_frame);

        _payloadFrame.addView(to);

        // On completion the old frame is emptied first, then the caller's whenDone runs if it is
        // not null.
        _slave.doSwitching(decorationFrame, new Runnable() {
            @Override
            public void run() {
                if (oldPayloadFrame != null) oldPayloadFrame.removeAllViews();
                if (whenDone != null) whenDone.run();
            }
        }, useSecondaryAnimation);
    }

    /**
     * Visibility changes to resultingState only when the animation ends, so an overlay being
     * hidden stays VISIBLE for the whole 400 ms fade.
     */
    private static void runAnimation(final View view, Animation animation, final int resultingState) {
        // Construct animation
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                view.setVisibility(resultingState);
            }
        });
        animation.setDuration(FADE_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);

        // Start animation
        view.startAnimation(animation);
    }

    @Override
    public void showModalFrame() {
        // Made visible first so the slide-in from the bottom is drawn.
        _modalFrame.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(Resources.instance().context(), R.anim.animation_show_from_bottom);
        _modalFrame.startAnimation(animation);
    }

    @Override
    public void hideModalFrame() {
        Animation animation = AnimationUtils.loadAnimation(Resources.instance().context(), R.anim.animation_hide_to_bottom);
        // GONE is set in the end listener, so the frame stays on screen while it slides down and
        // stops taking layout space only afterwards.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _modalFrame.setVisibility(View.GONE);
            }
        });
        _modalFrame.startAnimation(animation);
    }
}
