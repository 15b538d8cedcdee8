/*
 * Reply to order creation, carrying the new order id, a reference string and a list of error
 * strings.
 */
package ru.belsania.plus.domain.response;

import java.util.List;

public class CreateOrderResponse extends BaseResponse {

	public int orderId;
	public String reference;

    public List<String> errors;
}
