/*
 * Shows the controller's regions as a list of titles, under a fixed addresses logo and above the
 * bottom navigation bar, and reports a tap back to the controller by its position. The controller
 * both supplies the list and decides what a selection does, so one view serves both region
 * screens.
 */
package ru.belsania.plus.view.screens.addresses;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class RegionsScreenView implements AppView {

	public static interface Controller {

		List<Region> regions();

		void onRegionSelected(int position);

	}

	private Resources mResources = Resources.instance();
	private Controller mController;
	private View mView;
	private ListView regionsListView;

	public RegionsScreenView(Controller controller) {
		mController = controller;

		mView = mResources.inflateLayout(R.layout.view_screen_regions);

		regionsListView = (ListView) mView.findViewById(R.id.regions_list);

		// The ArrayAdapter is given the controller's list at construction, and that list sets the
		// row count. Each row's text is read again from regions() in getView.
		regionsListView.setAdapter(new RegionsAdapter(mResources.context(),
				R.layout.cell_region, R.id.cell_region_title, mController
						.regions()));
		regionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the position is passed on, and the controller resolves it against its own
				// regions list.
				mController.onRegionSelected(position);
			}
		});

		// The logo is always navbar_title_addresses, whichever controller drives the view.
		new LogoBar(mView, R.id.top_bar_frame)
				.withLogo(R.string.navbar_title_addresses);
		new NavigationBar(mView, R.id.bottom_bar_frame);

	}

	@Override
	public View view() {
		return mView;
	}

	private class RegionsAdapter extends ArrayAdapter<Region> {

		public RegionsAdapter(Context context, int resource,
				int textViewResourceId, List<Region> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only its title text is rewritten.
			if (convertView == null) {
				convertView = mResources.inflateLayout(R.layout.cell_region);
			}
			TextView regionTextView = (TextView) convertView
					.findViewById(R.id.cell_region_title);
			regionTextView.setText(mController.regions().get(position)
					.getTitle());
			return convertView;
		}
	}

}
