package ru.belsania.plus.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Persisted category keyed by mCategoryId in column "id". The id comes from the server and is not
 * generated, so it must be set before saving. Tests are linked to it through MTestCategory.
 */
@DatabaseTable()
public class Category {

    @DatabaseField(columnName = "id", id = true)
    private int mCategoryId;

    /**
     * Queried by name ("mTitle") in getComplexCategory.
     */
    @DatabaseField(canBeNull = true)
    private String mTitle;

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
