/*
 * Plain data holder whose public fields callers set directly, with no accessors or checks.
 */
package ru.belsania.plus.exchange.domain.request;

import ru.belsania.plus.domain.VoteAction;

public class VoteOrderRequest {
	public int orderId;
	public int questionId;
	public VoteAction action;
	public int discountId;
	public String attach;
	public String answer;
}
