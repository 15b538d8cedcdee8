/*
 * Builds the tab bar for the current navigation root, with five tab buttons that each push a root
 * screen through NavigationManager. Nothing is built when there is no current root or when modal
 * mode is on, and mBar then stays null. Each button's selected state is set once, from the tab
 * type of the root that existed when the bar was created.
 */
package ru.belsania.plus.view.bars;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.navigation.NavigationTabTracker;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.common.NavigationTabRoot;
import ru.belsania.plus.view.screens.about.AboutScreen;
import ru.belsania.plus.view.screens.account.AccountScreen;
import ru.belsania.plus.view.screens.addresses.BaseRegionsScreen;
import ru.belsania.plus.view.screens.addresses.RootRegionsScreen;
import ru.belsania.plus.view.screens.categories.RootCategoriesScreen;

public class NavigationBar {

	private static final boolean IGNORE_SELECTIONS_ON_SWITCH = true;

	private Resources           mResources          = Resources.instance();
	private NavigationManager   mNavigationManager  = NavigationManager.instance();

	private NavigationTabRoot   mRoot;
	private View                mBar;

	public NavigationBar(View parent, int placeholder) {
		mRoot = NavigationTabTracker.instance().currentRoot();
		// The early return skips all button wiring, so no tab handler exists in these cases.
		if (mRoot == null || mNavigationManager.isModalMode()) { return; }

		mBar = Resources.instance().inflateLayout(R.layout.bar_navigation);

		ViewGroup viewGroup = (ViewGroup) parent.findViewById(placeholder);
		viewGroup.addView(mBar);

		// If the query fails or returns no categories, the tap does nothing.
		configureButton(NavigationTabRoot.Tab_Analysis, R.id.tabbar_button_analysis, new Runnable() { @Override public void run() {
			List<Category> categories = null;
			try {
				categories = DatabaseHelper.instance().getCategoryDao().queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			List<Category> sortedCategories;
			if (categories != null && categories.size() > 0) {
				// Inserted at the head, so the resulting list is in reverse order of these ids
				int categorySortIDs[] = new int[]{
						2727, 2738, 2715, 2739, 2759, 2737, 2736, 2740, 2730, 2716, 2714,
						3114};
				sortedCategories = new ArrayList<Category>();
				// Ids are the outer loop, so categories whose id is not listed are dropped.
				// Several categories with the same id are all kept, and the cost is ids times
				// categories.
				for (int id : categorySortIDs) {
					for (Category cat : categories) {
						if (cat.getCategoryId() == id) {
							sortedCategories.add(0, cat);
						}
					}
				}

				// Empty categories are collected first and removed after the loop, because
				// removing during a for-each would throw ConcurrentModificationException. A
				// category whose test lookup throws is kept.
				List<Category> emptyCategories = new ArrayList<Category>();
				for (Category c : sortedCategories) {
					try {
						if (DatabaseHelper.instance().getCategoryTests(c).size() == 0) {
							emptyCategories.add(c);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				sortedCategories.removeAll(emptyCategories);
				Log.e("data", "frob DB  Categories count = " + categories.size());
				// The screen is still pushed when every category turned out empty, with an empty
				// list.
				NavigationManager.instance().forward(new RootCategoriesScreen(sortedCategories));

			}
		}});

		configureButton(NavigationTabRoot.Tab_Addresses, R.id.tabbar_button_addresses, new Runnable() { @Override public void run() {
			// Regions are fetched inside a SyncBackgroundOperation; on success the loading alert
			// is hidden and the response, cast to a raw List, becomes the screen's data. onFail
			// does nothing, so no screen is pushed.
			new SyncBackgroundOperation() {
				@Override public void doPerform() {
					HttpOperations.fetchRegions(new HttpOperations.HttpResponseInterface(){
						@Override
						public void onSuccess(Object response) {
							AlertDialogCreator.hideLoadingAlert();
							mNavigationManager.forward(new RootRegionsScreen((List)response));
						}
						@Override public void onFail() {}
					});
				}
			}.perform();
		}});

		// Same fetch as the addresses tab, but the result goes to a BaseRegionsScreen.
		configureButton(NavigationTabRoot.Tab_Orders, R.id.tabbar_button_orders, new Runnable() { @Override public void run() {
			new SyncBackgroundOperation() {
				@Override public void doPerform() {
					HttpOperations.fetchRegions(new HttpOperations.HttpResponseInterface(){
						@Override
						public void onSuccess(Object response) {
							AlertDialogCreator.hideLoadingAlert();
							mNavigationManager.forward(new BaseRegionsScreen((List)response));
						}
						@Override public void onFail() {}
					});
				}
			}.perform();
		}});

		configureButton(NavigationTabRoot.Tab_Account, R.id.tabbar_button_account, new Runnable() { @Override public void run() {
			mNavigationManager.forward(new AccountScreen());
		}});

		configureButton(NavigationTabRoot.Tab_About, R.id.tabbar_button_about, new Runnable() { @Override public void run() {
			mNavigationManager.forward(new AboutScreen());
		}});
	}


	/**
	 * Needs mBar inflated and mRoot non-null; a button is selected only when its tab type equals
	 * the current root's.
	 */
	private void configureButton(int rootType, int buttonId, final Runnable action) {
		View button = mBar.findViewById(buttonId);
		button.setSelected(rootType == mRoot.navigationTabType());
		button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			action.run();
		}});
	}

}
