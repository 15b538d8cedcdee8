/*
 * OrmLite link-table row that joins a parent test (test_id) to one of its sub-tests (subtest_id);
 * both columns refer to the Test table.
 */
package ru.belsania.plus.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MTestSubTest {

    @DatabaseField(generatedId = true)
    private int mId;

    @DatabaseField(foreign = true, columnName = "test_id")
    private Test mTest;

    @DatabaseField(foreign = true, columnName = "subtest_id")
    private Test mSubTest;

    /**
     * OrmLite needs this no-argument constructor to build rows read from the table.
     */
    public MTestSubTest() {
    }

    public MTestSubTest(Test test, Test subTest) {
        mTest = test;
        mSubTest = subTest;
    }
}
