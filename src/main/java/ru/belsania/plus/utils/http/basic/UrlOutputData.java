/*
 * Builds a URL with a query string from serialized values, and result() joins the base URL with
 * the accumulated part. Each named value first writes "?" if nothing has been written yet,
 * otherwise "&", then "name=" and the value. Strings are URL-encoded, while numbers and booleans
 * are written in their default text form. A list writes every element under the same name, so a
 * list [1, 2] named id gives ?id=1&id=2. goTo and goUp keep everything flat on this one object.
 */
package ru.belsania.plus.utils.http.basic;

import java.net.URLEncoder;
import java.util.List;

import ru.belsania.plus.utils.http.OutputData;
import ru.belsania.plus.utils.http.Serializer;

public class UrlOutputData implements OutputData {

    @Override
    public void serializeLong(long object, String name) {
        prepareForNextArgument(name);
        _urlPart += "" + object;
    }

    @Override
    public void serializeString(String object, String name) {
        prepareForNextArgument(name);
        _urlPart += URLEncoder.encode(object);
    }

    @Override
    public void serializeInteger(int object, String name) {
        prepareForNextArgument(name);
        _urlPart += "" + object;
    }

    @Override
    public void serializeFloat(float object, String name) {
        prepareForNextArgument(name);
        _urlPart += "" + object;
    }

    @Override
    public void serializeDouble(double object, String name) {
        prepareForNextArgument(name);
        _urlPart += "" + object;
    }

    @Override
    public void serializeBoolean(boolean object, String name) {
        prepareForNextArgument(name);
        _urlPart += "" + object;
    }

    @Override
    public <T> void serializeList(List<T> object, Serializer<T> serializer, String name) {
        for (T t : object ) {
            serializer.serialize(t, this, name);
        }
    }

    @Override
    public OutputData goTo(String name) {
        return this;
    }

    @Override
    public void goUp() {

    }

    public UrlOutputData(String baseUrl) {
        super();
        _urlStart = baseUrl;
    }

    public String result() {
        return _urlStart + _urlPart;
    }

    /**
     * A null name writes no separator and no key, so the value is appended straight after the
     * previous text.
     */
    private void prepareForNextArgument(String name) {
        if (name != null) {
            boolean firstArgument;
            // The part is empty only before anything has been written, which is what chooses "?"
            // over "&". For example, after writing a=1, writing b=2 gives ?a=1&b=2.
            if (_urlPart.length() == 0) {
                firstArgument = true;
            } else {
                firstArgument = false;
            }

            if (firstArgument) {
                _urlPart += "?";
            } else {
                _urlPart += "&";
            }

            _urlPart += (name + "=");
        }
    }

    private String _urlPart = "";

    private String _urlStart;


}
