/*
 * An object that can be started; HttpStreamRequestor implements it to launch its request.
 */
package ru.belsania.plus.utils.http;

public interface Connection {
    void start();
}
