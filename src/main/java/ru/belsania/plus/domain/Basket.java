package ru.belsania.plus.domain;

import java.util.Date;
import java.util.List;

/**
 * basket
 *   - tests - list
 *   - medicalCenter - object
 *   - time interval - object
 *
 *   - fullPrice
 *   - discount
 *   - coupon - object
 */

public class Basket {
    /**
     * Fields are set directly by callers. fullPrice is an int while discount is kept as text.
     */
    public List<Test> tests;
    public List<MedicalCenterInterval.Biomaterial> biomaterials;
    public MedicalCenter medicalCenter;
    public Date date;
    public MedicalCenterInterval interval;
    public int fullPrice;
    public String discount;
    public Coupon coupon;
    public Abonement abonement;
}
