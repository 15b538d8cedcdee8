/*
 * Reply carrying an integer order id beside the inherited status.
 */
package ru.belsania.plus.domain.response;

public class PaymentResponse extends BaseResponse {
    public int orderId;
}
