package ru.belsania.plus.domain;

/**
 * Authorization response
 * {
 * "status": "ok",
 * "userId": 42
 * }
 * <p>
 * {
 * "status": "error",
 * "error": "Text message"
 * }
 */


public class AuthResponse {
    /**
     * userId applies to "ok" responses, and error to "error" ones.
     */
    public String status;
    public String error;
    public int userId;

}
