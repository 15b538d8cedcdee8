/*
 * Reply to paying an order, carrying only a reference string.
 */
package ru.belsania.plus.domain.response;

public class PayOrderResponse extends BaseResponse {
	public String reference;
}
