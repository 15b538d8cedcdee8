/*
 * Controller for the Account tab: it creates AccountScreenView, whose Controller interface
 * declares no methods, and identifies itself as the root of the account navigation tab.
 */
package ru.belsania.plus.view.screens.account;

import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;
import ru.belsania.plus.view.common.NavigationTabRoot;

public class AccountScreen extends BasicViewController<AccountScreenView> implements
        AccountScreenView.Controller, NavigationTabRoot {

    private NavigationManager mNavigationManager = NavigationManager
            .instance();
    private Resources mResources = Resources.instance();

    public AccountScreen() {

    }

    @Override
    protected AccountScreenView spawnView() {
        return new AccountScreenView(this);
    }

    @Override
    public int navigationTabType() {
        return Tab_Account;
    }

}
