/*
 * Stores a titled section in a database table through ORMLite, with an optional foreign link to
 * its Test and a lazily loaded collection of SophisticatedProperty rows.
 * Test.getSophiscatedSections drops any section whose title or properties are null.
 */
package ru.belsania.plus.domain;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable()
public class SophisticatedSection {
	/**
	 * The database assigns this id on insert, and the class has no accessor for it.
	 */
	@DatabaseField(generatedId = true)
	private int mId;

	@DatabaseField()
	private String mTitle;

	@DatabaseField(canBeNull = true, foreign = true)
	private Test mTest;

	/**
	 * Because the collection is not eager, its rows are read from the database only when it is
	 * iterated.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<SophisticatedProperty> mProperties;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public Test getTest() {
		return mTest;
	}

	public void setTest(Test test) {
		mTest = test;
	}

	public ForeignCollection<SophisticatedProperty> getProperties() {
		return mProperties;
	}
	
	public void setProperties(ForeignCollection<SophisticatedProperty> properties) {
		mProperties = properties;
	}
}
