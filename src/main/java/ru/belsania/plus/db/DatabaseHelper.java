/*
 * Provides a single OrmLite helper over an SQLite file at a fixed external-storage path, seeded
 * from a prebuilt copy in the app's assets. createDataBase copies the asset file when no readable
 * database is found. DAOs are then created lazily on first use and cached in fields. The join
 * queries are prepared once and rerun with a new argument on each call. instance() needs
 * Resources.instance() to already hold a context. onUpgrade is empty, so only wipeData or
 * storeQuestionsToDataBase drop and recreate tables.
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

import java.io.File;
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

public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements
		DataBaseInterface {

	/**
	 * Created on the first instance() call and returned on every later call.
	 */
	private static DatabaseHelper SharedInstance;

	/**
	 * Directory and file name of the database; the file name is also the
	 * name of the database file in the assets folder.
	 */
	private static String DB_PATH = "/sdcard/bionlab/";
	/**
	 * Also the asset name that copyDataBase reads from.
	 */
	private static String DB_NAME = "bionlab_new2.db";

	/**
	 * Set only by openDataBase. wipeData hands it on, but the drop and create go through
	 * connectionSource, so a null value here still works.
	 */
	private SQLiteDatabase mDataBase;

	/**
	 * Contains the version number of the database.
	 */
	private static final int DATABASE_VERSION = 29;

	/**
	 * Creates a new DBHelper to read from, write to and close a database with
	 * OrmLite.
	 *
	 * @param appContext
	 *            Application context.
	 */

	private DatabaseHelper(Context appContext) {
		// The name passed is the full file path, so the helper opens the file under DB_PATH.
		super(appContext, DB_PATH + DB_NAME, null, DATABASE_VERSION);
	}

	public static DatabaseHelper instance() {
		if (SharedInstance == null) {
			SharedInstance = new DatabaseHelper(Resources.instance().context());
		}
		return SharedInstance;
	}

	/**
	 * Creates the tables for all eight entity classes. A failure is logged and rethrown unchecked,
	 * so opening the database fails rather than continuing with a partial schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {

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

	/**
	 * Empty, so a stored version below 29 is simply raised to 29 with the existing tables left
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Passing true to dropTable ignores errors such as a missing table, so a partly created schema
	 * can still be reset before onCreate rebuilds all eight tables.
	 */
	private void dropDataBase(SQLiteDatabase database,
			ConnectionSource connectionSource) {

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
			// after we drop the old databases, we create the new ones
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes every row in all entity tables by dropping and recreating them.
	 */
	public void wipeData(){
		this.dropDataBase(mDataBase, this.connectionSource);
	}

	public void createDataBase() throws IOException {
		// mkdirs returns false when the directory already exists; that result is ignored and the
		// check proceeds.
		new File(DB_PATH).mkdirs();
		boolean dbExist = checkDataBase();

		if (!dbExist) {
			// Opening through the helper first creates the file, which copyDataBase then
			// overwrites. Copy errors are printed and passed on to the caller.
			this.getReadableDatabase().close();
			try {
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * The file counts as present only if it opens read-only. Any SQLiteException, such as a
	 * missing or unreadable file, reports it as absent, which makes createDataBase copy over it.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Overwrites the database file with the asset bytes in 1 KB chunks.
	 */
	public void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = Resources.instance().assets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		OutputStream myOutput = null;
		try {
			// Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; a 0-byte read would also end
			// it.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// Close the streams, also when the copy fails
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}

	}

	/**
	 * Opens a separate read-only handle next to OrmLite's own connection and keeps it for
	 * wipeData.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		mDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public Dao<Category, Integer> getCategoryDao() throws SQLException {
		// Each DAO getter follows this pattern: create the DAO on the first call, then return the
		// cached one.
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
	 * The DAO caches stay null until their getter first runs.
	 */
	private Dao<Category, Integer> mCategoryDao = null;
	private Dao<Test, Integer> mTestDao = null;
    private Dao<ContentSection, Integer> mContentSectionDao = null;
    private Dao<SophisticatedProperty, Integer> mSophiscatedPropertyDao = null;
    private Dao<SophisticatedSection, Integer> mSophiscatedSectionDao = null;
	private Dao<Question, Integer> questionDao = null;
	private Dao<MTestCategory, Integer> mTestCategoryDao = null;
	private Dao<MTestSubTest, Integer> mTestSubTestDao = null;

	public List<Test> findTests(String searchString) {
        List<Test> tests = new ArrayList<>();
		// A null or empty search term returns an empty list without querying.
		if (searchString == null || searchString.equals(""))
			return tests;
		try {
			QueryBuilder<Test, Integer> qb = getTestDao().queryBuilder();
			// For example, "Glu" becomes "%glu%". SQLite's LIKE folds case only for ASCII, so for
			// other letters the lowercased term matches only lowercase synonyms. A '%' or '_'
			// typed in the term acts as a wildcard.
			qb.where().like("mSynonyms",
					"%" + searchString.toLowerCase() + "%");
			tests.addAll(getTestDao().query(qb.prepare()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tests;
	}

	@Override
	public void removeTestFromCategories(Test test) {
		try {
			DeleteBuilder<MTestCategory, Integer> deleteBuilder = getTestCategoryDao().deleteBuilder();
			deleteBuilder.where().eq("test_id", test.getTestId());
			getTestCategoryDao().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

    public Category getComplexCategory() {
        List<Category> categoryList = null;
        try {
            // Exact title match; returns the first match, or null when nothing matches or the
            // query fails.
            categoryList = getCategoryDao().queryForEq("mTitle", "Комплексные обследования");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categoryList != null && categoryList.size() > 0 ? categoryList.get(0) : null;
    }

	/**
	 * Prepared once and shared; each call overwrites its single argument before running it.
	 */
	private PreparedQuery<Test> testsForCategoryQuery = null;

	@Override
    public List<Test> getCategoryTests(Category category) throws SQLException {
        if (testsForCategoryQuery == null) {
            testsForCategoryQuery = makeCategoryTestsQuery();
        }
        // Index 0 is the only SelectArg, the category_id filter in the inner join-table query.
        testsForCategoryQuery.setArgumentHolderValue(0, category);
        final List<Test> storedTests = getTestDao().query(testsForCategoryQuery);
        if(category.getCategoryId() != Definitions.CATEGORY_COMPLEX_ID) {
            final List<Test> testsToRemove = new ArrayList<Test>();
            for (Test t : storedTests) {
                if (t.isComplex() || t.getType() == null)
                    testsToRemove.add(t);
            }

            storedTests.removeAll(testsToRemove);
        }
        return storedTests;
    }

	/**
	 * Builds: tests whose id is IN (select test_id from the join table where category_id = ?).
	 */
	private PreparedQuery<Test> makeCategoryTestsQuery() throws SQLException {
		// build our inner query for MTestCategory objects
		QueryBuilder<MTestCategory, Integer> testCategoryQb = getTestCategoryDao().queryBuilder();
		// just select the test-id field
		testCategoryQb.selectColumns("test_id");
		SelectArg categorySelectArg = new SelectArg();
		testCategoryQb.where().eq("category_id", categorySelectArg);

		// build our outer query for Test objects
		QueryBuilder<Test, Integer> testQb = getTestDao().queryBuilder();

		// where the id matches the test-id from the inner query
		testQb.where().in("id", testCategoryQb);

		return testQb.prepare();
	}

	private PreparedQuery<Test> subTestsForTestsQuery = null;

	/**
	 * Returns the tests listed as subtest_id in join rows whose test_id is the given test.
	 */
	public List<Test> getSubTestsForTest(Test test) throws SQLException {
		if (subTestsForTestsQuery == null) {
			subTestsForTestsQuery = makeSubTestsForTestQuery();
		}
		subTestsForTestsQuery.setArgumentHolderValue(0, test);
		return getTestDao().query(subTestsForTestsQuery);
	}

	/**
	 * Same shape as the category query, over the test/subtest join table.
	 */
	private PreparedQuery<Test> makeSubTestsForTestQuery() throws SQLException {
		// build our inner query for MTestSubTest objects
		QueryBuilder<MTestSubTest, Integer> testSubTestQb = getTestSubTestDao().queryBuilder();
		// just select the subtest-id field
		testSubTestQb.selectColumns("subtest_id");
		SelectArg testSelectArg = new SelectArg();
		testSubTestQb.where().eq("test_id", testSelectArg);

		// build our outer query for Test objects
		QueryBuilder<Test, Integer> testQb = getTestDao().queryBuilder();

		// where the id matches the subtest-id from the inner query
		testQb.where().in("id", testSubTestQb);

		return testQb.prepare();
	}

    /**
     * Returns an empty list instead of throwing when the query fails.
     */
    public List<Question> getQuestions() {
        List<Question> list;
        try {
            list = getQuestionDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Replaces all stored questions: the table is dropped, recreated and filled one row at a time.
     * Without a transaction, a failure partway leaves only the rows inserted before it.
     */
    public void storeQuestionsToDataBase(List<Question> questions) {
        try{
            TableUtils.dropTable(connectionSource, Question.class, true);
            TableUtils.createTable(connectionSource, Question.class);
            for(Question question : questions){
                getQuestionDao().create(question);
            }
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

	@Override
	public void close() {
		super.close();
	}
}
