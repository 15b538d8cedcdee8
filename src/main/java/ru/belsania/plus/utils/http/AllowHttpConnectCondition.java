/*
 * A Condition whose check returns true in every case.
 */
package ru.belsania.plus.utils.http;

public class AllowHttpConnectCondition implements Condition {
    @Override
    public boolean condition() {
        return true;
    }
}
