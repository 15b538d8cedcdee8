/*
 * Holds one medical-center time interval as plain properties. These are the window from mTimeFrom
 * to mTimeTo as strings, the discount percent, the tests' full and discounted totals, the
 * abonement price and a list of biomaterials with their own prices. The class computes nothing;
 * callers fill and read it through the accessors.
 */
package ru.belsania.plus.domain;

import java.util.List;

/**
 * Time interval of a medical center with the basket's prices for it. Prices are whole rubles;
 * abonement is the year subscription price, 0 when there is none.
 */
public class MedicalCenterInterval {

    private int mId;
    /**
     * A whole percent. The tests price and full price are stored separately and are not derived
     * from it here.
     */
    private int mDiscountPercents;
    private int mTestsFullPrice;
    private int mTestsPrice;
    private String mTimeFrom;
    private String mTimeTo;
    private int mAbonement;
    /**
     * The list given to the setter is kept as is, not copied, and stays null until it is set.
     */
    private List<Biomaterial> mBiomaterials;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getDiscountPercents() {
        return mDiscountPercents;
    }

    public void setDiscountPercents(int discountPercents) {
        mDiscountPercents = discountPercents;
    }

    public int getTestsFullPrice() {
        return mTestsFullPrice;
    }

    public void setTestsFullPrice(int testsFullPrice) {
        mTestsFullPrice = testsFullPrice;
    }

    public int getTestsPrice() {
        return mTestsPrice;
    }

    public void setTestsPrice(int testsPrice) {
        mTestsPrice = testsPrice;
    }

    public String getTimeFrom() {
        return mTimeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        mTimeFrom = timeFrom;
    }

    public String getTimeTo() {
        return mTimeTo;
    }

    public void setTimeTo(String timeTo) {
        mTimeTo = timeTo;
    }

    public int getAbonement() {
        return mAbonement;
    }

    public void setAbonement(int abonement) {
        mAbonement = abonement;
    }

    public List<Biomaterial> getBiomaterials() {
        return mBiomaterials;
    }

    public void setBiomaterials(List<Biomaterial> biomaterials) {
        mBiomaterials = biomaterials;
    }

    /**
     * Biomaterial taken for the tests, with its price in whole rubles.
     */
    public static class Biomaterial {

        private int mId;
        private String mName;
        /**
         * Whole rubles, read through getPrice, with no check for negative values.
         */
        private int mPrice;

        public void setId(int id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public int getPrice() {
            return mPrice;
        }

        public void setPrice(int price) {
            mPrice = price;
        }
    }
}
