package ru.belsania.plus.utils;

/**
 * Converts data from one type to another
 */
public interface Translator<From, To> {

    /**
     * Called once per value by Translate and once per item by TranslateList; the result is passed
     * on unchanged.
     */
    To translate(From data);
}
