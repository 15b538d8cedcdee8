/*
 * Builds a Test from one test element of a response and writes it to the local database, linking
 * it to a category when one was given. The id comes from "id" and the title from the element's own
 * text. Code, prices, type and the complex flag are optional. When no category was given, missing
 * code, prices or type are copied from the test already stored under that id. Modal navigation
 * mode sends the reads and writes to the temporary database helper, otherwise to the main one.
 * Database errors are printed, and the parsed test is still returned.
 */
package ru.belsania.plus.exchange.domain.response;

import java.sql.SQLException;

import ru.belsania.plus.db.DataBaseInterface;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.MTestCategory;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.exchange.IntegerExtractor;
import ru.belsania.plus.exchange.StringExtractor;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;
import ru.belsania.plus.utils.navigation.NavigationManager;

public class TestResponseExtractor implements Extractor<Test> {

    private static TestResponseExtractor Instance;

    private TestResponseExtractor(Category category) {
        this.mForeignCategory = category;
    }

    private Category mForeignCategory;

    /**
     * Each call builds a new extractor bound to the given category and overwrites the static
     * field, so the field only holds the most recent one. A null category means the test is saved
     * with no category link.
     */
    public static Extractor<Test> instance(Category category){
        Instance = new TestResponseExtractor(category);
        return Instance;
    }

    @Override
    public Test extract(InputData inputData, String topLevel) throws InputDataException {

        Test test = new Test();
        Test storedTest = null;

        int testId = IntegerExtractor.instance().extract(inputData, "id");

        // Only a call without a category reads the stored copy; with a category, missing optional
        // fields simply stay unset.
        if(mForeignCategory == null){
            storedTest = getTestFromDB(inputData, testId);
        }

        // A null name reads the element's own text rather than a named child.
        test.setTitle(StringExtractor.instance().extract(inputData, null));
        test.setTestId(testId);
        if(test.getSynonyms() == null){
            test.setSynonyms(test.getTitle().toLowerCase());
        } else {
            // Existing synonyms are appended straight after the lowercased title with no
            // separator, e.g. title "Glucose" and synonyms "sugar" give "glucosesugar".
            test.setSynonyms(test.getTitle().toLowerCase() + test.getSynonyms());
        }

        // The three reads stop at the first failure. If code is found but price_old is missing and
        // a stored test exists, the catch overwrites all three, including the code just parsed,
        // with the stored values. With no stored test, the parsed code stays and both prices stay
        // unset.
        try {
            test.setCode(StringExtractor.instance().extract(inputData, "code"));
            test.setPriceIOld(StringExtractor.instance().extract(inputData, "price_old"));
            test.setPriceNew(StringExtractor.instance().extract(inputData, "price_new"));
        } catch (InputDataException e){
            if(storedTest != null) {
                test.setCode(storedTest.getCode());
                test.setPriceIOld(storedTest.getPriceIOld());
                test.setPriceNew(storedTest.getPriceNew());
            }
        }

        try {
            test.setType(StringExtractor.instance().extract(inputData, "type"));
        } catch (InputDataException e){
            if(storedTest != null)
                test.setType(storedTest.getType());
        }

        try {
            // Only the text "1" marks a test complex; a missing element leaves the flag at Test's
            // default.
            test.setComplex(StringExtractor.instance().extract(inputData, "complex").equalsIgnoreCase("1"));
        } catch (InputDataException e){

        }

        DataBaseInterface dataBaseInterface = NavigationManager.instance().isModalMode() ? TempDatabaseHelper.instance() : DatabaseHelper.instance();

        try {
            dataBaseInterface.getTestDao().createOrUpdate(test);
            if(mForeignCategory != null) {
                // A complex test is moved out of its current categories into the complex category,
                // unless the given category is 3114. The later tests of the list keep the given one.
                Category category = mForeignCategory;
                if (test.isComplex() && mForeignCategory.getCategoryId() != 3114) {
                    dataBaseInterface.removeTestFromCategories(test);
                    // The complex category is always fetched from the main DatabaseHelper, even
                    // when the link row goes to the temporary database.
                    category = DatabaseHelper.instance().getComplexCategory();
                }
                dataBaseInterface.getTestCategoryDao().createOrUpdate(new MTestCategory(test, category));
            }
        } catch (SQLException e) {
            // The failure is only printed, so callers get the parsed test back without knowing
            // whether it was saved.
            e.printStackTrace();
        }

        return test;
    }

    /**
     * Looks up the stored test by the "id" read from the input. Returns null when that read or the
     * query fails, so the caller's fallback simply does nothing.
     */
    private Test getTestFromDB(InputData inputData, int testId){
        Test result;
        try {
            DataBaseInterface dataBaseInterface = NavigationManager.instance().isModalMode() ? TempDatabaseHelper.instance() : DatabaseHelper.instance();
            int id = IntegerExtractor.instance().extract(inputData, "id");
            result = dataBaseInterface.getTestDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        } catch (InputDataException e) {
            e.printStackTrace();
            result = null;
        }

        return result;

    }

}
