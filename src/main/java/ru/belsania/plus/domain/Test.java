/*
 * Stores one test in a database table through ORMLite, keyed by the "id" column, with its prices
 * kept as strings and two lazy child collections of ContentSection and SophisticatedSection rows.
 * Several getters reshape the stored data: the price getters strip ".00", getSophiscatedSections
 * filters out incomplete sections, and getFormattedPrice adds a resource word chosen by the last
 * digits of the price. The mType string drives isSophisticated, isComplex and getTestType, while
 * the separate isComplex column is read only by isComplexModal. subTests lives only in memory.
 */
package ru.belsania.plus.domain;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;

@DatabaseTable()
public class Test {

    @DatabaseField()
    private String mCode;

    @DatabaseField()
    private String mType;

    /**
     * index = true makes the database build an index on this column.
     */
    @DatabaseField(canBeNull = true, index = true)
    private String mSynonyms;

    @DatabaseField(canBeNull = true)
    private String mPriceNew;

    @DatabaseField(canBeNull = true)
    private String mPriceIOld;

    @DatabaseField(canBeNull = true)
    private String mTitle;

    /**
     * The caller supplies this primary key; it is not generated.
     */
    @DatabaseField(columnName = "id", id = true)
    private int mTestId;

    @DatabaseField(defaultValue = "false")
    private boolean mIsFavorites;

    @DatabaseField(defaultValue = "false")
    private boolean mIsRecent;

    /**
     * The value stays -1 until setIsRecent stamps a time.
     */
    @DatabaseField(defaultValue = "-1")
    private long mRecentTime;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<ContentSection> mContentSections;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<SophisticatedSection> mSophiscatedSections;

    private List<Test> subTests;

    /**
     * This column is independent of mType: isComplex() tests mType, and only isComplexModal()
     * reads this flag.
     */
    @DatabaseField()
    private boolean isComplex;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getSynonyms() {
        return mSynonyms;
    }

    public void setSynonyms(String synonyms) {
        mSynonyms = synonyms;
    }

    public String getPriceNew() {
        // Every ".00" occurrence is removed, so "1500.00" becomes "1500"; a null price is returned
        // as null.
        return mPriceNew == null ? mPriceNew : mPriceNew.replace(".00", "");
    }

    public void setPriceNew(String priceNew) {
        this.mPriceNew = priceNew;
    }

    public String getPriceIOld() {
        return mPriceIOld == null ? mPriceIOld : mPriceIOld.replace(".00", "");
    }

    public void setPriceIOld(String priceIOld) {
        this.mPriceIOld = priceIOld;
    }

    public int getTestId() {
        return mTestId;
    }

    public void setTestId(int testId) {
        this.mTestId = testId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public List<Test> getSubTests() {
        return subTests;
    }

    public void setSubTests(List<Test> value) {
        subTests = value;
    }

    public ForeignCollection<ContentSection> getContentSections() {
        return mContentSections;
    }

    public void setContentSections(ForeignCollection<ContentSection> contentSections) {
        mContentSections = contentSections;
    }

    public List<SophisticatedSection> getSophiscatedSections() {
        List<SophisticatedSection> sections = new ArrayList<>();
        // This requires mSophiscatedSections to be non-null, and iterating the lazy collection
        // queries the database. Each call builds a new list.
        for (SophisticatedSection section: mSophiscatedSections) {
            if (section == null || section.getTitle() == null || section.getProperties() == null) {
                continue;
            }
            sections.add(section);
        }

        return sections;
    }

    public void setSophiscatedSections(ForeignCollection<SophisticatedSection> sophiscatedSections) {
        mSophiscatedSections = sophiscatedSections;
    }

    public boolean isFavorites() {
        return mIsFavorites;
    }

    public void setFavorites(boolean isFavorites) {
        this.mIsFavorites = isFavorites;
    }

    public boolean isRecent() {
        return mIsRecent;
    }

    public void setIsRecent(boolean isRecent) {
        this.mIsRecent = isRecent;
        // The time in milliseconds is stamped on every call, including calls with false.
        mRecentTime = new Date().getTime();
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public long getRecentTime() {
        return mRecentTime;
    }

    /**
     * The int argument is widened to the long field.
     */
    public void setRecentTime(int mRecentTime) {
        this.mRecentTime = mRecentTime;
    }

    public boolean isSophisticated() {
        // This is an exact, case-sensitive match, unlike getTestType, which ignores case.
        return mType != null && mType.equals("sophisticated");
    }

    public boolean isComplex() {
        return mType != null && mType.equals("complex");
    }

    public String getFormattedPrice() {
        // The price template is chosen by the last digit of the price, or by the last two when they
        // are 11 to 19
        int templateId = R.string.html_price_template_1;

        // Subtracting 48 turns the last character into its digit, since '0' is 48. This uses the
        // raw mPriceNew, so "1500.00" ends in 0 and gets template 1. "21" ends in 1 and gets
        // template 3, "11" and "112" get template 1. mPriceNew must be non-null and non-empty.
        int lastDigit = mPriceNew.charAt(mPriceNew.length() - 1) - 48;
        // This check comes first, so a '1' in the tens place wins over the last-digit checks: "12"
        // gets template 1, not 2. Last digits 0 and 5 to 9 also keep the default template 1.
        if (mPriceNew.length() > 1 && mPriceNew.charAt(mPriceNew.length() - 2) == '1') {
            templateId = R.string.html_price_template_1;
        }
        else if (lastDigit == 1) {
            templateId = R.string.html_price_template_3;
        }
        else if (lastDigit >= 2 && lastDigit <= 4) {
            templateId = R.string.html_price_template_2;
        }
        // The raw mPriceNew is used, not getPriceNew, so "1500.00" stays "1500.00" here.
        return mPriceNew + " " + Resources.instance().string(templateId);
    }

    public TEST_TYPE getTestType() {
        return TEST_TYPE.getType(mType);
    }

    public static enum TEST_TYPE {
        TEST_SIMPLE("simple"),
        TEST_COMPLEX("complex"),
        TEST_SOPHISTICATED("sophisticated"),
        TEST_TYPE_NOT_DEFINED("");

        private String mText;

        private TEST_TYPE(String text) {
            mText = text;
        }

        /**
         * The constants are checked in values() order, ignoring case, so "Complex" gives
         * TEST_COMPLEX; null or any unmatched text gives TEST_TYPE_NOT_DEFINED.
         */
        public static TEST_TYPE getType(String text) {
            if (text != null) {
                for(TEST_TYPE type : TEST_TYPE.values()) {
                    if (type.mText.equalsIgnoreCase(text)) {
                        return type;
                    }
                }
                return TEST_TYPE_NOT_DEFINED;
            }
            return TEST_TYPE_NOT_DEFINED;
        }
    }

    public void setComplex(boolean value) {
        isComplex = value;
    }

    public boolean isComplexModal() {
        return isComplex;
    }
}
