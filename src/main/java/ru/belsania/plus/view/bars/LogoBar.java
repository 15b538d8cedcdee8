/*
 * Inflates a header bar, puts it into a placeholder container, and offers chained with* calls to
 * set a title, embed a search bar, and configure left or right buttons. A button can get either a
 * drawable, which also resizes it to the drawable, or text, and setting one makes it visible and
 * wires its click to a Runnable. The refresh methods only swap the image of a button that is
 * already visible.
 */
package ru.belsania.plus.view.bars;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;

public class LogoBar {

	private enum BUTTON_TYPE {
		LEFT,
		RIGHT
	}
	
	private Resources   mResources  = Resources.instance();
	/**
	 * Inflated during field initialisation, before the constructor body runs, so the constructor
	 * can attach it right away.
	 */
	private View        mView       = mResources.inflateLayout(R.layout.bar_logo);

	private TextView    mLogoTextView;

	public LogoBar(View parent, int placeholder) {
		ViewGroup barFrame = (ViewGroup) parent.findViewById(placeholder);
		// Clearing the placeholder first means it holds only this bar.
		barFrame.removeAllViews();
		barFrame.addView(mView);
		mLogoTextView = (TextView) mView.findViewById(R.id.logo_bar_city);
	}

	/**
	 * The cast assumes the title's parent is a FrameLayout; the 42 margin is in raw pixels, not
	 * dp.
	 */
	public LogoBar isRight() {
        mView.findViewById(R.id.logobar_layout).setBackgroundResource(R.drawable.right_header_bg);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mLogoTextView.getLayoutParams();
        lp.leftMargin = 42;
        mLogoTextView.setLayoutParams(lp);
		return this;
	}

	public LogoBar withSearch(SearchBar.ISearch listener) {
		// The SearchBar object is not kept, but its views and listener stay alive in this bar's
		// hierarchy.
		new SearchBar(mView, R.id.search_logo_bar_frame).setListener(listener);
		return this;
	}

	public LogoBar withLogo(String title) {
		mLogoTextView.setText(title);
		return this;
	}
	
	public LogoBar withLogo(int titleId) {
		mLogoTextView.setText(titleId);
		return this;
	}

	public LogoBar withLeftButton(Drawable drawable, Runnable action) {
		customizeButton(BUTTON_TYPE.LEFT, drawable, action);
		return this;
	}

	public LogoBar withRightButton(Drawable drawable, Runnable action) {
		customizeButton(BUTTON_TYPE.RIGHT, drawable, action);
		return this;
	}

	private void customizeButton(BUTTON_TYPE buttonType, Drawable drawable, final Runnable action) {
		int buttonId = getButtonIdByType(buttonType);
		Button button = (Button) mView.findViewById(buttonId);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)button.getLayoutParams();
		// A drawable with no intrinsic size reports -1, which LayoutParams treats as MATCH_PARENT.
		lp.width = drawable.getIntrinsicWidth();
		lp.height = drawable.getIntrinsicHeight();
		button.setLayoutParams(lp);
		button.setVisibility(View.VISIBLE);
		button.setBackgroundDrawable(drawable);
		// Replaces any earlier listener on this button; action must be non-null or the click
		// throws.
		button.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				action.run();
			}
		});
	}
	
	public void refreshLeftButtonImage(Drawable drawable) {
		refreshImage(drawable, BUTTON_TYPE.LEFT);
	}
	
	public void refreshRightButtonImage(Drawable drawable) {
		refreshImage(drawable, BUTTON_TYPE.RIGHT);
	}
	
	private void refreshImage(Drawable drawable, BUTTON_TYPE buttonType) {
		int buttonId = getButtonIdByType(buttonType);
		Button button = (Button) mView.findViewById(buttonId);
		// Hidden buttons are left unchanged, so a refresh cannot reveal a button that was never
		// configured.
		if (button.getVisibility() == View.VISIBLE) {
			button.setBackgroundDrawable(drawable);
		}
	}
	
	public int getButtonIdByType(BUTTON_TYPE type) {
		// Any type other than LEFT maps to the right button.
		return (type == BUTTON_TYPE.LEFT)? R.id.logo_bar_left_btn : R.id.logo_bar_right_btn;
	}

	public LogoBar withLeftButton(String title, Runnable action) {
		customizeButton(BUTTON_TYPE.LEFT, title, action);
		return this;
	}

	public LogoBar withRightButton(String title, Runnable action) {
		customizeButton(BUTTON_TYPE.RIGHT, title, action);
		return this;
	}

	/**
	 * The text variant changes neither the size nor the background set by an earlier drawable
	 * call.
	 */
	private void customizeButton(BUTTON_TYPE buttonType, String title, final Runnable action) {
		int buttonId = getButtonIdByType(buttonType);
		Button button = (Button) mView.findViewById(buttonId);
		button.setVisibility(View.VISIBLE);
		button.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				action.run();
			}
		});
	}
	
	public void hide() {
		mView.setVisibility(View.GONE);
	}
	
	public void show() {
		mView.setVisibility(View.VISIBLE);
	}
	
}
