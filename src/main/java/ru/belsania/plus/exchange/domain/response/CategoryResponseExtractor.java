/*
 * Reads one category from the "data" node and saves it to the database chosen by the navigation
 * mode. It then parses the nested "test" items with a test extractor given this category object.
 * Last, it refreshes the category from that same database, so the returned object is reloaded
 * after the test pass.
 */
package ru.belsania.plus.exchange.domain.response;

import android.util.Log;

import java.sql.SQLException;

import ru.belsania.plus.db.DataBaseInterface;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.exchange.IntegerExtractor;
import ru.belsania.plus.exchange.StringExtractor;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;
import ru.belsania.plus.utils.navigation.NavigationManager;

public class CategoryResponseExtractor implements Extractor<Category> {

    private static CategoryResponseExtractor Instance;

    private CategoryResponseExtractor() {

    }

    public static Extractor<Category> instance() {
        if (Instance == null)
            Instance = new CategoryResponseExtractor();
        return Instance;
    }

    @Override
    public Category extract(InputData data, String key) throws InputDataException {
        data = data.goTo("data");
        Category category = new Category();
        // The id is read from the "category" node with the key "id", and the title is that node's
        // own text, read with a null key.
        category.setCategoryId(IntegerExtractor.instance().extract(data.goTo("category"), "id"));
        category.setTitle(StringExtractor.instance().extract(data.goTo("category"), null));
        Log.d("categories response", "category = " + category.getTitle());

        DataBaseInterface dataBaseHelper;
        // Modal mode writes to the temporary database, otherwise the main one; the same helper
        // serves both the save and the refresh below.
        if (NavigationManager.instance().isModalMode())
            dataBaseHelper = TempDatabaseHelper.instance();
        else
            dataBaseHelper = DatabaseHelper.instance();

        try {
            // The save happens before the tests are parsed. On SQLException the stack trace is
            // printed and parsing goes on with the unsaved category.
            dataBaseHelper.getCategoryDao().createOrUpdate(category);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        // A failure reading the test list is swallowed, so a category without readable tests is
        // still saved and returned.
        try {
            data.extractFilteredList(TestResponseExtractor.instance(category), "data", "test");
        } catch (InputDataException e) {

        }

        try {
            dataBaseHelper.getCategoryDao().refresh(category);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return category;
    }

}
