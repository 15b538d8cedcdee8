/*
 * Parses a test-detail response and fills in the Test given to instance(). It steps into root and
 * data, then parses the test node, the content sections and the sophisticated sections in turn.
 * Every item under complex is stored as a sub-test of the given test, the test is saved and
 * reloaded, and the given object is returned. The database is chosen by navigation mode: the
 * temporary helper in modal mode, otherwise the main one.
 */
package ru.belsania.plus.exchange.domain.response;

import android.util.Log;

import java.sql.SQLException;
import java.util.List;

import ru.belsania.plus.db.DataBaseInterface;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.MTestSubTest;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;
import ru.belsania.plus.utils.navigation.NavigationManager;

public class TestDetailResponseExtractor implements Extractor<Test> {
    private static TestDetailResponseExtractor Instance;
    /**
     * The test the whole response is attached to; content, sophisticated sections and sub-test
     * links all point to it.
     */
    private Test mTest;

    private TestDetailResponseExtractor(Test test) {
        mTest = test;
    }

    public static Extractor<Test> instance(Test test) {
        Instance = new TestDetailResponseExtractor(test);
        return Instance;
    }

    @Override
    public Test extract(InputData data, String field) throws InputDataException {
        data = data.goTo("root").goTo("data");

        // The test node is parsed with no bound test; its return value is not kept.
        TestResponseExtractor.instance(null).extract(data.goTo("test"), "test");
        ContentSectionsResponseExtractor.instance(mTest).extract(data.goTo("content"), null);
        SophisticatedResponseExtractor.instance(mTest).extract(data.goTo("sophisticated"), null);

        DataBaseInterface dbHelper = NavigationManager.instance().isModalMode() ?
                TempDatabaseHelper.instance() : DatabaseHelper.instance();

        // Each item under complex is parsed as its own Test before it is linked to mTest.
        List<Test> tests = data.extractFilteredList(TestResponseExtractor.instance(null), "complex", "item");

        // Every sub-test gets one MTestSubTest row created; a failed insert is printed and the
        // loop continues with the next item.
        for (Test test : tests) {
            try {
                dbHelper.getTestSubTestDao().create(new MTestSubTest(mTest, test));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        try {
            // update stores the synonyms the content parser appended to mTest; refresh then reloads
            // mTest from the chosen database, so the returned object reflects what was stored.
            dbHelper.getTestDao().update(mTest);
            dbHelper.getTestDao().refresh(mTest);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Log.e("test parser", "done: " + mTest.getTestId() + " " + mTest.getTitle());

        return mTest;
    }
}
