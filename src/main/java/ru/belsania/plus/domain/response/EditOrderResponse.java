/*
 * Reply for editing an order, returning its region and basket.
 */
package ru.belsania.plus.domain.response;

import ru.belsania.plus.domain.Basket;
import ru.belsania.plus.domain.Region;

public class EditOrderResponse extends BaseResponse {
	
	public Region region;
	public Basket basket;
}
