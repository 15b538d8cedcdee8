/*
 * Declares the data-access contract that DatabaseHelper implements. It provides one OrmLite DAO
 * per stored entity, all keyed by Integer ids, plus category-to-test queries over the
 * test/category join table. The DAO getters throw SQLException when a DAO cannot be created.
 * removeTestFromCategories declares no exception, so implementations must handle database failures
 * inside it.
 */
package ru.belsania.plus.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.MTestCategory;
import ru.belsania.plus.domain.MTestSubTest;
import ru.belsania.plus.domain.SophisticatedProperty;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;

public interface DataBaseInterface {

	public Dao<Category, Integer> getCategoryDao() throws SQLException;

	public Dao<Test, Integer> getTestDao() throws SQLException;

    public Dao<ContentSection, Integer> getContentSectionDao() throws SQLException;

    public Dao<SophisticatedProperty, Integer> getSophiscatedPropertyDao() throws SQLException;

    public Dao<SophisticatedSection, Integer> getSophiscatedSectionDao() throws SQLException;

	public Dao<MTestCategory, Integer> getTestCategoryDao() throws SQLException;

	public Dao<MTestSubTest, Integer> getTestSubTestDao() throws SQLException;

    /**
     * Returns the tests linked to the category through the join table; implementations may filter
     * the result further.
     */
    public List<Test> getCategoryTests(Category category) throws SQLException;

    public void removeTestFromCategories(Test test);
}
