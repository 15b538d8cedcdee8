package ru.belsania.plus.utils;

/**
 * Сообщает о возможности оборвать текущую работу
 */
public interface Cancellable {

    /**
     * Called to abandon the current work; an implementation may do nothing.
     */
    void cancel();
}
