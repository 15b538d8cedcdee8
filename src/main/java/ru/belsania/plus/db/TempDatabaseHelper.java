/*
 * Manages one OrmLite SQLite database at a fixed file path and provides DAOs and queries over the
 * test catalogue tables. instance() builds the single helper from the application context.
 * onCreate creates all eight entity tables, and dropDataBase (reached through wipeData) drops and
 * recreates them. The DAO getters cache each DAO on first use, and the category and sub-test
 * lookups cache prepared queries over the MTestCategory and MTestSubTest link tables, binding
 * their one argument on every call. openDataBase opens a separate read-only handle to the same
 * file that close() releases, and copyDataBase writes the bundled asset of the same name over that
 * file.
 */
package ru.belsania.plus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.Definitions;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.MTestCategory;
import ru.belsania.plus.domain.MTestSubTest;
import ru.belsania.plus.domain.Question;
import ru.belsania.plus.domain.SophisticatedProperty;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.Resources;

public class TempDatabaseHelper extends OrmLiteSqliteOpenHelper implements DataBaseInterface {
    /**
     * Passed to the OrmLite helper; onUpgrade has an empty body, so raising this number changes no
     * tables by itself.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * The directory and file name are joined with no separator added, so DB_PATH must end with a
     * slash; the constructor, checkDataBase, copyDataBase and openDataBase all use the same joined
     * path.
     */
    private static String DB_PATH = "/sdcard/bionlab/";
    private static String DB_NAME = "bionlab_temp.db";

    /**
     * Filled on the first call to instance(); the constructor is private, so this is the only
     * helper the class creates.
     */
    private static TempDatabaseHelper SharedInstance = null;
    /**
     * Read-only handle opened by openDataBase, separate from the connection OrmLite manages;
     * close() closes it and resets it to null.
     */
    private SQLiteDatabase mDataBase;
    private Dao<Category, Integer> mCategoryDao = null;
    private Dao<Test, Integer> mTestDao = null;
    private Dao<ContentSection, Integer> mContentSectionDao = null;
    private Dao<SophisticatedProperty, Integer> mSophiscatedPropertyDao = null;
    private Dao<SophisticatedSection, Integer> mSophiscatedSectionDao = null;
    private Dao<Question, Integer> questionDao = null;
    private Dao<MTestCategory, Integer> mTestCategoryDao = null;
    private Dao<MTestSubTest, Integer> mTestSubTestDao = null;
    /**
     * Built on first use and then reused; each query has one SelectArg placeholder, which
     * getCategoryTests or getSubTestsForTest sets before running it.
     */
    private PreparedQuery<Test> testsForCategoryQuery = null;
    private PreparedQuery<Test> subTestsForTestsQuery = null;
    /**
     * The full path is passed as the database name, so the helper opens the file under DB_PATH.
     */
    private TempDatabaseHelper(Context context) {
        super(context, DB_PATH + DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call, using the context from Resources, and returns that
     * same object on every later call.
     */
    public static TempDatabaseHelper instance() {
        if (SharedInstance == null) {
            SharedInstance = new TempDatabaseHelper(Resources.instance().context());
        }
        return SharedInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Test.class);
            TableUtils.createTable(connectionSource, ContentSection.class);
            TableUtils.createTable(connectionSource, SophisticatedProperty.class);
            TableUtils.createTable(connectionSource, SophisticatedSection.class);
            TableUtils.createTable(connectionSource, Question.class);
            TableUtils.createTable(connectionSource, MTestCategory.class);
            TableUtils.createTable(connectionSource, MTestSubTest.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Drops each entity table, passing true so that a missing table is ignored, and then recreates
     * the tables empty through onCreate; the SQLiteDatabase argument is only passed on, because
     * onCreate uses just the connection source.
     */
    private void dropDataBase(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, Test.class, true);
            TableUtils.dropTable(connectionSource, ContentSection.class, true);
            TableUtils.dropTable(connectionSource, SophisticatedProperty.class, true);
            TableUtils.dropTable(connectionSource, SophisticatedSection.class, true);
            TableUtils.dropTable(connectionSource, Question.class, true);
            TableUtils.dropTable(connectionSource, MTestCategory.class, true);
            TableUtils.dropTable(connectionSource, MTestSubTest.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes all stored data by dropping and recreating every table through dropDataBase.
     */
    public void wipeData() {
        dropDataBase(mDataBase, connectionSource);
    }

    /**
     * Only opens and closes the file through checkDataBase, and does nothing with its result.
     */
    public void createDataBase() throws IOException {
        checkDataBase();
    }

    /**
     * Reports whether the file can be opened read-only. An SQLiteException leaves checkDB null and
     * the method returns false; otherwise the handle is closed at once and the method returns
     * true.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB == null ? false : true;
    }

    /**
     * Copies the asset named DB_NAME onto DB_PATH + DB_NAME in 1024-byte chunks, replacing the
     * file's contents. The loop ends when read returns 0 or -1.
     */
    public void copyDataBase() throws IOException {
        InputStream myInput = Resources.instance().assets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = null;
        try {
            myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            // The streams are closed also when the copy fails.
            if (myOutput != null)
                myOutput.close();
            myInput.close();
        }

    }

    /**
     * Stores a read-only handle to the same file in mDataBase so that close() can release it; open
     * failures arrive as an unchecked SQLiteException.
     */
    public void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

    }

    @Override
    public void close() {
        super.close();
        if (mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
    }


    @Override
    public Dao<Category, Integer> getCategoryDao() throws SQLException {
        if (mCategoryDao == null) {
            mCategoryDao = getDao(Category.class);
        }
        return mCategoryDao;
    }

    @Override
    public Dao<Test, Integer> getTestDao() throws SQLException {
        if (mTestDao == null) {
            mTestDao = getDao(Test.class);
        }
        return mTestDao;
    }

    @Override
    public Dao<ContentSection, Integer> getContentSectionDao() throws SQLException {
        if (mContentSectionDao == null) {
            mContentSectionDao = getDao(ContentSection.class);
        }
        return mContentSectionDao;
    }

    @Override
    public Dao<SophisticatedProperty, Integer> getSophiscatedPropertyDao() throws SQLException {
        if (mSophiscatedPropertyDao == null) {
            mSophiscatedPropertyDao = getDao(SophisticatedProperty.class);
        }
        return mSophiscatedPropertyDao;
    }

    @Override
    public Dao<SophisticatedSection, Integer> getSophiscatedSectionDao() throws SQLException {
        if (mSophiscatedSectionDao == null) {
            mSophiscatedSectionDao = getDao(SophisticatedSection.class);
        }
        return mSophiscatedSectionDao;
    }

    @Override
    public Dao<MTestCategory, Integer> getTestCategoryDao() throws SQLException {
        if (mTestCategoryDao == null) {
            mTestCategoryDao = getDao(MTestCategory.class);
        }
        return mTestCategoryDao;
    }

    @Override
    public Dao<MTestSubTest, Integer> getTestSubTestDao() throws SQLException {
        if (mTestSubTestDao == null) {
            mTestSubTestDao = getDao(MTestSubTest.class);
        }
        return mTestSubTestDao;
    }

    public Dao<Question, Integer> getQuestionDao() throws SQLException {
        if (questionDao == null) {
            questionDao = getDao(Question.class);
        }
        return questionDao;
    }

    /**
     * Returns the tests whose mSynonyms column contains the lowercased search text anywhere; for
     * example "Iron" becomes LIKE '%iron%'. Null or empty input returns an empty list without a
     * query, and on a query error the trace is printed and the empty list is returned.
     */
    public List<Test> findTests(String searchString) {
        List<Test> tests = new ArrayList<>();
        if (searchString == null || searchString.equals("")) {
            return tests;
        }
        try {
            QueryBuilder<Test, Integer> qb = getTestDao().queryBuilder();
            qb.where().like("mSynonyms", "%" + searchString.toLowerCase() + "%");
            tests.addAll(getTestDao().query(qb.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tests;
    }

    @Override
    public void removeTestFromCategories(Test test) {
        try {
            DeleteBuilder<MTestCategory, Integer> delete = getTestCategoryDao().deleteBuilder();
            delete.where().eq("test_id", test.getTestId());
            getTestCategoryDao().delete(delete.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the categories whose mTitle exactly equals the fixed title and returns the first one,
     * or null when none match or the query fails.
     */
    public Category getComplexCategory() {
        List<Category> categoryList = null;
        try {
            categoryList = getCategoryDao().queryForEq("mTitle", "Комплексные обследования");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categoryList != null && categoryList.size() > 0 ? categoryList.get(0) : null;
    }

    @Override
    public List<Test> getCategoryTests(Category category) throws SQLException {
        if (testsForCategoryQuery == null) {
            testsForCategoryQuery = makeCategoryTestsQuery();
        }
        testsForCategoryQuery.setArgumentHolderValue(0, category);
        List<Test> storedTests = getTestDao().query(testsForCategoryQuery);
        if (category.getCategoryId() != Definitions.CATEGORY_COMPLEX_ID) {
            List<Test> testsToRemove = new ArrayList<>();
            storedTests.removeAll(testsToRemove);
        }
        return storedTests;
    }

    /**
     * Builds SELECT from Test WHERE id IN (SELECT test_id FROM MTestCategory WHERE category_id =
     * ?); the ? is the single SelectArg, which getCategoryTests fills at index 0.
     */
    private PreparedQuery<Test> makeCategoryTestsQuery() throws SQLException {
        QueryBuilder<MTestCategory, Integer> testCategoryQb = getTestCategoryDao().queryBuilder();
        testCategoryQb.selectColumns("test_id");
        SelectArg categorySelectArg = new SelectArg();
        testCategoryQb.where().eq("category_id", categorySelectArg);

        QueryBuilder<Test, Integer> testQb = getTestDao().queryBuilder();
        testQb.where().in("id", testCategoryQb);

        return testQb.prepare();
    }

    /**
     * Works like getCategoryTests and returns the tests linked as sub-tests of the given test.
     */
    public List<Test> getSubTestsForTest(Test test) throws SQLException {
        if (subTestsForTestsQuery == null) {
            subTestsForTestsQuery = makeSubTestsForTestQuery();
        }
        subTestsForTestsQuery.setArgumentHolderValue(0, test);
        return getTestDao().query(subTestsForTestsQuery);
    }

    /**
     * Selects the Test rows whose id appears in the subtest_id column of the MTestSubTest rows
     * whose test_id is the bound test, so each link runs from the test_id parent to a subtest_id
     * child.
     */
    private PreparedQuery<Test> makeSubTestsForTestQuery() throws SQLException {
        QueryBuilder<MTestSubTest, Integer> testSubTestQb = getTestSubTestDao().queryBuilder();
        testSubTestQb.selectColumns("subtest_id");
        SelectArg testSelectArg = new SelectArg();
        testSubTestQb.where().eq("test_id", testSelectArg);

        QueryBuilder<Test, Integer> testQb = getTestDao().queryBuilder();
        testQb.where().in("id", testSubTestQb);

        return testQb.prepare();
    }

    /**
     * Returns all stored questions; if the query fails, the error is printed and an empty list is
     * returned.
     */
    public List<Question> getQuestions() {
        List<Question> questions;
        try {
            questions = getQuestionDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            questions = new ArrayList<>();
        }
        return questions;
    }

    /**
     * Replaces every stored question: the Question table is dropped and recreated empty, then each
     * question is inserted in list order. An exception stops the loop, and the questions inserted
     * before it remain.
     */
    public void storeQuestionsToDataBase(List<Question> questions) {
        try {
            TableUtils.dropTable(connectionSource, Question.class, true);
            TableUtils.createTable(connectionSource, Question.class);
            for (Question question : questions) {
                getQuestionDao().create(question);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
