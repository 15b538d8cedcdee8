/*
 * Lets a screen report which of the five tab constants, numbered 0 to 4, it belongs to.
 */
package ru.belsania.plus.view.common;

public interface NavigationTabRoot {
    int Tab_Analysis = 0;
    int Tab_Addresses = 1;
    int Tab_Orders = 2;
    int Tab_Account = 3;
    int Tab_About = 4;

    int navigationTabType();
}
