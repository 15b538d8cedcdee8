/*
 * Holds an agreement's title together with its body as HTML.
 */
package ru.belsania.plus.domain;

public class Agreement {
    public String title;
    public String html;
}
