/*
 * Builds the settings layout, wires its update button to the controller's refreshDB, adds the top
 * and bottom bars, and registers the controller with the update service so later update
 * notifications reach it. The last-update date label is filled once at construction and again on
 * each refreshUpdateDate call.
 */
package ru.belsania.plus.view.screens.settings;

import android.view.View;
import android.widget.TextView;

import ru.belsania.plus.R;
import ru.belsania.plus.services.UpdateDataService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class SettingsScreenView implements AppView {

    public interface Controller extends UpdateDataService.IUpdateDataListener {

        public void refreshDB();

    }

    private Resources mResources = Resources.instance();
    private Controller mController;
    private View mView;
    private TextView lastUpdateTextView;

    public SettingsScreenView(Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_settings);

        mView.findViewById(R.id.settings_update_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mController.refreshDB();
                    }
                });

        new LogoBar(mView, R.id.top_bar_frame).withLogo(R.string.settings_title);
        new NavigationBar(mView, R.id.bottom_bar_frame);

        // Registration happens here, so the controller only starts hearing about updates once its
        // view has been built.
        UpdateDataService.instance().setUpdateListener(mController);
        lastUpdateTextView = (TextView) mView.findViewById(R.id.settings_last_update_date);
        // Must follow the lookup above, because refreshUpdateDate writes into lastUpdateTextView.
        refreshUpdateDate();
    }

    @Override
    public View view() {
        return mView;
    }

    public void refreshUpdateDate() {
        lastUpdateTextView.setText(UpdateDataService.instance().getLastUpdateDateStringRepresentation());
    }

}
