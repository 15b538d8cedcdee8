/*
 * Shared constants; CATEGORY_COMPLEX_ID marks the one category whose tests
 * DatabaseHelper.getCategoryTests leaves unfiltered.
 */
package ru.belsania.plus;

public class Definitions {
    public static final String version = "0.01";
    public static final int CATEGORY_COMPLEX_ID = 3114;
}
