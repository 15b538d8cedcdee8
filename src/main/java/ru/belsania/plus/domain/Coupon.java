package ru.belsania.plus.domain;

/**
 * coupon
 *   - позволяющий снимать с суммы скидку
 *       - id (нет)
 *       - promocode
 *       - name
 * */
public class Coupon {
    /**
     * Promo code plus display name; there is no id field.
     */
    public String promoCode;
    public String name;
}
