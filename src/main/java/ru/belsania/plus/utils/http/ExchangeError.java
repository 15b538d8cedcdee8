/*
 * Describes a failed exchange by its type (protocol, transport or logic), an optional message and
 * a code that defaults to Code_NoCode. Each factory builds a fresh instance. withMessage and
 * withCode change that same instance and return it, so calls chain, as in
 * transportError().withCode(404).
 */
package ru.belsania.plus.utils.http;

public class ExchangeError {

    public static ExchangeError protocolError() {
        return new ExchangeError(Type_Protocol);
    }

    public static ExchangeError transportError() {
        return new ExchangeError(Type_Transport);
    }

    public static ExchangeError logicError() {
        return new ExchangeError(Type_Logic);
    }

    public static final int Type_Protocol = 0;
    public static final int Type_Transport = 1;
    public static final int Type_Logic = 2;

    public static final int Code_NoCode = -1;
    public static final int Code_ElementNotFound = 0;

    private ExchangeError(int type) {
        _type = type;
    }

    private int _type;
    private String _message;
    private int _code = Code_NoCode;

    public ExchangeError withMessage(String message) {
        _message = message;
        return this;
    }

    public ExchangeError withCode(int code) {
        _code = code;
        return this;
    }

    public String message() {
        return _message;
    }

    public int type() {
        return _type;
    }

    public int code() {
        return _code;
    }

    /**
     * Prints the type as a number, followed by the message. A transport error that has only a code
     * prints "ExchangeError: 1: null", because the code is left out.
     */
    @Override
    public String toString() {
        return String.format("ExchangeError: %d: %s", _type, _message);
    }
}
