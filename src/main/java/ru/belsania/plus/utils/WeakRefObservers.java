/*
 * Keeps observers through weak references, so subscribing does not keep an observer alive. Actions
 * run on each live observer in subscription order. Cleared references are pruned only while
 * unsubscribe or runAction walks the list. Subscribing the same observer twice makes it run twice.
 */
package ru.belsania.plus.utils;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Хранит список слабых ссылок на наблюдателей, гарантирует что не вызывает наблюдателя после деинициализации (но при условии, что он не поместил себя в strong reference list)
 */
public class WeakRefObservers<Type> {

    public interface Action<Type> {
        void doAction(Type observer);
    }

    public interface PartAction<Type> {
        boolean doAction(Type observer);
    }

    private List<WeakReference<Type>> _observers = new ArrayList<WeakReference<Type>>();

    public void subscribeWeak(Type observer) {
        if (observer != null) {
            _observers.add(new WeakReference<Type>(observer));
        }
        else {
            Log.w("WeakRefObservers", "Trying to subscribe null observer!");
        }
    }

    /**
     * Removes every entry equal to observer, duplicates included, and drops cleared entries on the
     * way. The index advances only when nothing was removed, so no entry is skipped.
     */
    public void unsubscribe(Type observer) {
        for (int i = 0; i < _observers.size(); ) {
            WeakReference<Type> ref = _observers.get(i);
            Type object = ref.get();
            if (object == null || object.equals(observer)) {
                _observers.remove(i);
            }
            else {
                i++;
            }
        }
    }

    /**
     * Wraps the action so it always continues, and every live observer is visited.
     */
    public void runAction(final Action<Type> action) {
        runAction(new PartAction<Type>() {
            @Override
            public boolean doAction(Type object) {
                action.doAction(object);
                return true;
            }
        });
    }

    /**
     * Returns false at the first action that returns false, leaving later entries unvisited and
     * unpruned. Otherwise, including on an empty list, it returns true.
     */
    public boolean runAction(PartAction action) {
        for (int i = 0; i < _observers.size(); ) {
            Type observer = _observers.get(i).get();
            if (observer == null) {
                _observers.remove(i);
            }
            else {
                boolean cont = action.doAction(observer);
                if (!cont) {
                    return false;
                }
                else {
                    i++;
                }
            }
        }
        return true;
    }
}
