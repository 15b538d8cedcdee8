/*
 * Adapts a Receiver of To lists into a Receiver of From lists. Each received list is mapped
 * element by element through the translator, and the new list is forwarded to the slave.
 */
package ru.belsania.plus.utils;

import java.util.ArrayList;
import java.util.List;

public class TranslateList<From, To> implements Receiver<List<From>> {

    private Translator<From, To> _translator;
    private Receiver<List<To>> _slave;

    public TranslateList(Translator<From, To> translator, Receiver<List<To>> slave) {
        _translator = translator;
        _slave = slave;
    }

    @Override
    public void receive(List<From> data) {
        List<To> translatedList = translate(_translator, data);
        _slave.receive(translatedList);
    }

    /**
     * Keeps element order. A null input gives a new empty list, never null.
     */
    public static<To, From> List<To> translate(Translator<From, To> translator, List<From> data) {
        ArrayList<To> out = new ArrayList<To>();
        if (data != null) {
            for (From f : data) {
                out.add(translator.translate(f));
            }
        }
        return out;
    }
}
