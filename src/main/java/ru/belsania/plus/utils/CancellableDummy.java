/*
 * A Cancellable whose cancel does nothing. One shared instance is created on the first instance()
 * call and reused after that.
 */
package ru.belsania.plus.utils;

/**
 * Синглтон, который ничего не отменяет
 */
public class CancellableDummy implements Cancellable {

    private static CancellableDummy _sharedInstance;
    public static CancellableDummy instance() {
        if (_sharedInstance == null) {
            _sharedInstance = new CancellableDummy();
        }
        return _sharedInstance;
    }

    @Override
    public void cancel() {
        /* 
         * do nothing
         */
    }
}
