/*
 * A single yes-or-no check; both implementations shown here return true.
 */
package ru.belsania.plus.utils.http;

public interface Condition {
    boolean condition();
}
