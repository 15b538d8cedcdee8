package ru.belsania.plus.domain;

/**
 * Region from the server; the title is the region's name.
 */
public class Region {

    private int mId;
    private String mTitle;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
