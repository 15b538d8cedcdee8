/*
 * Reply listing orders, together with an integer account value.
 */
package ru.belsania.plus.domain.response;

import java.util.List;

import ru.belsania.plus.domain.Order;

public class OrdersListResponse extends BaseResponse {

	public int account;
	public List<Order> orders;

}
