/*
 * Controller for the settings screen: it builds the view, forwards the refresh request to the
 * update service and, as that service's listener, updates the shown date when it is notified.
 */
package ru.belsania.plus.view.screens.settings;

import ru.belsania.plus.services.UpdateDataService;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class SettingsScreen extends BasicViewController<SettingsScreenView>
    implements SettingsScreenView.Controller {

    @Override
    protected SettingsScreenView spawnView() {
        return new SettingsScreenView(this);
    }

    @Override
    public void refreshDB() {
        UpdateDataService.instance().refreshDB();
    }

    @Override
    public void onUpdated() {
        if (view() != null) {
            view().refreshUpdateDate();
        }
    }
}
