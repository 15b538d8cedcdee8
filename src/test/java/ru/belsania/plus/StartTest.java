package ru.belsania.plus;

import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import ru.belsania.plus.view.screens.categories.RootCategoriesScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashPassesToTheCategoriesWithTheTabBar() {
        startApp();
        assertTrue(screen() instanceof RootCategoriesScreen);
        List<String> rows = rows(view(R.id.categories_screen_list));
        System.out.println(rows);
        System.out.println(texts());
    }
}
