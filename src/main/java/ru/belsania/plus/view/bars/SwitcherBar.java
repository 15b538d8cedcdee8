/*
 * Three-tab switcher in which each tab view is tagged with its BUTTONS constant. A click notifies
 * the listener, stores the tag as the selection, and redraws, which shows the selected tab's
 * indicator view and hides the other two. The selection starts at CATEGORIES.
 */
package ru.belsania.plus.view.bars;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;

public class SwitcherBar {

	/**
	 * Each constant carries the id of the indicator view shown while that tab is selected.
	 */
	public enum BUTTONS {
		CATEGORIES(R.id.switcher_categories_selected),
		RECENT(R.id.switcher_recent_selected),
		FAVORITES(R.id.switcher_favorites_selected)
		;

		private int mId;

		private BUTTONS(int id) {
			mId = id;
		}

		public int getSelectedLayoutId() {
			return mId;
		}
	};

	private Resources   mResources  = Resources.instance();
	private View        mView       = mResources.inflateLayout(R.layout.bar_switcher);
	private ISwitcherBar mListener;
	private BUTTONS     mSelectedButton = BUTTONS.CATEGORIES;

	private TextView mCategories;
	private TextView mRecent;
	private TextView mFavorites;

	public interface ISwitcherBar {
		public void onSwitch(BUTTONS button);
	}

	public SwitcherBar(View parent, int placeholder) {
		ViewGroup barFrame = (ViewGroup) parent.findViewById(placeholder);
		barFrame.removeAllViews();
		barFrame.addView(mView);

		mCategories = (TextView) mView.findViewById(R.id.switcher_categories);
		mRecent = (TextView) mView.findViewById(R.id.switcher_recent);
		mFavorites = (TextView) mView.findViewById(R.id.switcher_favorites);

		mCategories.setTag(BUTTONS.CATEGORIES);
		mRecent.setTag(BUTTONS.RECENT);
		mFavorites.setTag(BUTTONS.FAVORITES);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The listener runs before the selection is stored, so during onSwitch
				// mSelectedButton still holds the previous tab. Tapping the already selected tab
				// notifies again.
				if (mListener != null) mListener.onSwitch((BUTTONS)v.getTag());
				mSelectedButton = (BUTTONS)v.getTag();
				redrawButtons();
			}
		};

		mCategories.setOnClickListener(listener);
		mRecent.setOnClickListener(listener);
		mFavorites.setOnClickListener(listener);

		// The first redraw shows the CATEGORIES indicator, the default.
		redrawButtons();
	}

	public void setListener(ISwitcherBar listener) {
		this.mListener = listener;
	}

	/**
	 * The list order does not matter because each tab is decided independently; comparing tags
	 * with == works because enum constants are singletons.
	 */
	private void redrawButtons() {
		List<TextView> buttons = new ArrayList<TextView>();
		buttons.add(mCategories);
		buttons.add(mFavorites);
		buttons.add(mRecent);

		for(TextView view : buttons) {
			if (view.getTag() == mSelectedButton)
				mView.findViewById(((BUTTONS)view.getTag()).getSelectedLayoutId()).setVisibility(View.VISIBLE);
			else mView.findViewById(((BUTTONS)view.getTag()).getSelectedLayoutId()).setVisibility(View.GONE);
		}

	}

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mView.setVisibility(View.GONE);
    }

}
