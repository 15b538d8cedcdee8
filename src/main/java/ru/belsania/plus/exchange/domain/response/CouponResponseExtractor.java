/*
 * Builds a Coupon from the current node, reading an optional promo code and a required discount
 * name.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Coupon;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class CouponResponseExtractor implements Extractor<Coupon> {


    private static CouponResponseExtractor Instance;

    private CouponResponseExtractor() {

    }

    public static Extractor<Coupon> instance() {
        if (Instance == null)
            Instance = new CouponResponseExtractor();
        return Instance;
    }

    @Override
    public Coupon extract(InputData data, String key) throws InputDataException {
        Coupon coupon = new Coupon();
        try {
            // If promo_code is absent, promoCode keeps its default and parsing goes on.
            coupon.promoCode = data.extractString("promo_code");
        } catch (InputDataException e) {

        }

        // This read is not guarded, so a failure here leaves the method and no coupon is returned.
        coupon.name = data.extractString("discount_name");

        return coupon;
    }
}
