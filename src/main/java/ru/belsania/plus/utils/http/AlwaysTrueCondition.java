/*
 * A package-private Condition whose check returns true in every case.
 */
package ru.belsania.plus.utils.http;

class AlwaysTrueCondition implements Condition {
    @Override
    public boolean condition() {
        return true;
    }
}
