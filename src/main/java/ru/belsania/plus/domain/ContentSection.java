/*
 * OrmLite entity for one piece of content that can be attached to a test, kept in its own table
 * with a generated id. Its columns are strings and nullable Integer values, read and written
 * through simple accessors. The optional foreign mTest column stores only the linked test's id.
 * TempDatabaseHelper creates and drops this table together with the other entity tables.
 */
package ru.belsania.plus.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ContentSection {

    /**
     * The database assigns this on insert; it has no accessor.
     */
    @DatabaseField(generatedId = true)
    private int mId;

    @DatabaseField
    private String mData;

    @DatabaseField
    private Integer mIsHtml;

    @DatabaseField
    private Integer mMultiple;

    @DatabaseField
    private String mName;

    @DatabaseField
    private String mTitle;

    @DatabaseField
    private String mContentString;

    /**
     * Stored as the linked test's id column and may be null; the class has a setter but no getter
     * for it.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private Test mTest;

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public Integer getIsHtml() {
        return mIsHtml;
    }

    public void setIsHtml(Integer isHtml) {
        mIsHtml = isHtml;
    }

    public Integer getMultiple() {
        return mMultiple;
    }

    public void setMultiple(Integer multiple) {
        mMultiple = multiple;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContentString() {
        return mContentString;
    }

    public void setContentString(String contentString) {
        mContentString = contentString;
    }

    public void setTest(Test test) {
        mTest = test;
    }

}
