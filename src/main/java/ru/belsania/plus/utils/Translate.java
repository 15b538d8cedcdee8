/*
 * Adapts a Receiver of To into a Receiver of From: each received value goes through the translator
 * and is forwarded to the slave.
 */
package ru.belsania.plus.utils;

public class Translate<From, To> implements Receiver<From> {

    private Translator<From, To> _translator;
    private Receiver<To> _slave;

    public Translate(Translator<From, To> translator, Receiver<To> slave) {
        _translator = translator;
        _slave = slave;
    }

    @Override
    public void receive(From data) {
        _slave.receive(_translator.translate(data));
    }
}
