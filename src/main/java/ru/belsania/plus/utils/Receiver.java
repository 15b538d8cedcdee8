package ru.belsania.plus.utils;

/**
 * Data receiver interface
 */
public interface Receiver<T> {

    /**
     * Consumer end of a chain; Translate and TranslateList implement it and forward to another
     * Receiver.
     */
    void receive(T data);
}
