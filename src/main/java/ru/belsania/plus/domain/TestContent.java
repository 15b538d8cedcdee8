/*
 * Pairs a title with a Runnable stored under the click name; both stay null until set, and this
 * class never runs the Runnable itself.
 */
package ru.belsania.plus.domain;

public class TestContent {

	private String mTitle;
	private Runnable mOnClick;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public Runnable getOnClick() {
		return mOnClick;
	}

	public void setOnClick(Runnable value) {
		mOnClick = value;
	}
}
