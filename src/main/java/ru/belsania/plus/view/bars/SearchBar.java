/*
 * Inflates a search field into a placeholder and forwards each text change and each release of
 * Enter to the listener given through setListener. Events that arrive while no listener is set are
 * dropped.
 */
package ru.belsania.plus.view.bars;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;

public class SearchBar {

	private Resources   mResources  = Resources.instance();
	private View        mView       = mResources.inflateLayout(R.layout.bar_search);

	private EditText    mSearchEditText;

	private ISearch     mListener;

	public interface ISearch {
		void onSearchPressed(String text);
		void onSearchTextChanged(String text);
	}

	public SearchBar(View parent, int placeholder) {
		ViewGroup barFrame = (ViewGroup) parent.findViewById(placeholder);
		barFrame.removeAllViews();
		barFrame.addView(mView);

		mSearchEditText = (EditText) mView.findViewById(R.id.searchbar_edittext);

		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Passes the whole current text, untrimmed, on every edit.
				if (mListener != null) mListener.onSearchTextChanged(s.toString());
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
		});

		mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the release of Enter is handled and consumed, so one press reports one
				// search and the key-down event falls through to default handling; the text is
				// trimmed first.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) && mListener != null) {
					mListener.onSearchPressed(mSearchEditText.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}

	public void setListener(ISearch listener) {
		this.mListener = listener;
	}

}
