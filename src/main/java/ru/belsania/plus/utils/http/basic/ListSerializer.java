/*
 * Serializes a list by passing it, with the element serializer supplied at construction, to
 * OutputData.serializeList, which decides how each element is written.
 */
package ru.belsania.plus.utils.http.basic;

import java.util.List;

import ru.belsania.plus.utils.http.OutputData;
import ru.belsania.plus.utils.http.Serializer;

public class ListSerializer<T> implements Serializer<List<T>> {

    @Override
    public void serialize(List<T> object, OutputData data, String name) {
        data.serializeList(object, _serializer, name);
    }

    public ListSerializer(Serializer<T> serializer) {
        _serializer =  serializer;
    }

    Serializer<T> _serializer;
}
