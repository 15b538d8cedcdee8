/*
 * OrmLite link-table row that joins one test to one category. TempDatabaseHelper queries its
 * test_id and category_id columns to list the tests in a category and to remove a test from
 * categories.
 */
package ru.belsania.plus.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MTestCategory {

    @DatabaseField(generatedId = true)
    private int mId;

    @DatabaseField(foreign = true, columnName = "test_id")
    private Test mTest;

    @DatabaseField(foreign = true, columnName = "category_id")
    private Category mCategory;

    /**
     * OrmLite uses this no-argument constructor to build rows read from the table.
     */
    public MTestCategory() {

    }

    public MTestCategory(Test test, Category category) {
        mTest = test;
        mCategory = category;
    }
}
