package ru.belsania.plus.domain;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;

/**
 * Medical center ("lpu") from the server. Prices are those of the current basket at this center
 * and stay 0 when the server sends none. distanceTo is in kilometers and stays 0 until a location
 * fix is known.
 */
public class MedicalCenter {

    private int mId;
    private String mTitle;
    private String mAddress;
    private String mMetro;
    private int mIsTop;
    private double mLatitude;
    private double mLongitude;
    private int mDiscount;
    private int mDiscountPercent;
    private int mPrice;
    private int mFullPrice;
    private float mDistanceTo;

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

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getMetro() {
        return mMetro;
    }

    public void setMetro(String metro) {
        mMetro = metro;
    }

    public int getIsTop() {
        return mIsTop;
    }

    public void setIsTop(int isTop) {
        mIsTop = isTop;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setDiscount(int discount) {
        mDiscount = discount;
    }

    public void setDiscountPercent(int discountPercent) {
        mDiscountPercent = discountPercent;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    public void setFullPrice(int fullPrice) {
        mFullPrice = fullPrice;
    }

    public float getDistanceTo() {
        return mDistanceTo;
    }

    public void setDistanceTo(float distanceTo) {
        mDistanceTo = distanceTo;
    }

    /**
     * Empty when there is no price, so the list hides the price row. With a discount it reads like
     * an interval's price line (full price, percent, price), otherwise just the price.
     */
    public String getPriceString() {
        if (mPrice == 0) {
            return "";
        }
        if (mDiscountPercent != 0) {
            return Resources.instance().string(R.string.cell_time_interval_price_template, mFullPrice, mDiscountPercent, mPrice);
        }
        return Resources.instance().string(R.string.cell_time_interval_price, mPrice);
    }
}
