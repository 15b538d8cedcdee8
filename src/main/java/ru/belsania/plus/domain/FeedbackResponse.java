package ru.belsania.plus.domain;

import ru.belsania.plus.domain.response.BaseResponse;

/**
 * Feedback send response
 * {
 * "status": "ok",
 * "ticketId": 1234567
 * }
 * <p>
 * {
 * "status": "error",
 * "error": "Error text..."
 * }
 */

public class FeedbackResponse extends BaseResponse {
    /**
     * Filled for "ok" responses only, as described above.
     */
    public int ticketId;
}
