package ru.belsania.plus;

import org.junit.Test;

import ru.belsania.plus.view.screens.addresses.BaseRegionsScreen;
import ru.belsania.plus.view.screens.categories.RootCategoriesScreen;
import ru.belsania.plus.view.screens.orders.OrdersScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServerTest extends AppTest {

    @Test
    public void ordersTabListsTheServersRegionsAndOpensTheSessionBasket() {
        startApp();
        view(R.id.tabbar_button_orders).performClick();
        waitForScreen(BaseRegionsScreen.class);
        assertEquals("[Москва, Санкт-Петербург, Тверь]", rows(view(R.id.regions_list)).toString());

        tapRow(view(R.id.regions_list), "Санкт-Петербург");
        waitForScreen(OrdersScreen.class);
        // the basket holds no test: the title, the add row and the hidden order button
        assertEquals("[Анализы, Добавить, ]", rows(view(R.id.order_list)).toString());

        view(R.id.tabbar_button_analysis).performClick();
        idle(1000);
        assertTrue(screen() instanceof RootCategoriesScreen);
        assertTrue(rows(view(R.id.categories_screen_list)).contains("Гематология"));
    }
}
