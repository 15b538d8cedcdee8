/*
 * Checks the start of the app: UIMain is built directly rather than through startApp, so the test
 * sees StartupScreen before the splash passes. After the wait it checks the seeded root categories
 * in order and the tab bar's labels.
 */
package ru.belsania.plus;

import org.junit.Test;

import java.util.Arrays;

import ru.belsania.plus.view.screens.categories.RootCategoriesScreen;
import ru.belsania.plus.view.startup.StartupScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashPassesToTheSeededCategoriesWithTheTabBar() {
        controller = org.robolectric.Robolectric.buildActivity(UIMain.class).setup();
        activity = controller.get();
        assertTrue(screen() instanceof StartupScreen);

        // The splash needs this much idle time before it hands over to the categories screen.
        idle(2500);

        assertTrue(screen() instanceof RootCategoriesScreen);
        // StartupScreenView's order, the empty "Аллергология" dropped
        assertEquals(Arrays.asList("Избранное", "Недавние", "Комплексные обследования",
                        "Общеклинические исследования", "Гормоны", "Биохимия крови", "Гематология"),
                rows(view(R.id.categories_screen_list)));
        assertTrue(texts().containsAll(Arrays.asList("Анализы", "Адреса", "Заказ", "Кабинет", "О нас")));
    }
}
