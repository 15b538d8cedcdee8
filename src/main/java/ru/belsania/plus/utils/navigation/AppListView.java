/*
 * Lets a screen expose its list widget alongside its root view.
 */
package ru.belsania.plus.utils.navigation;

import android.view.View;
import android.widget.ListView;

public interface AppListView extends AppView {
	public ListView listView();
	public View view();
}
