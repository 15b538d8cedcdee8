/*
 * Adapts an element extractor into an extractor for a whole list. It stores the element extractor
 * and hands it, with the requested name, to InputData.extractList, which does the reading.
 */
package ru.belsania.plus.utils.http.basic;

import java.util.List;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class ListExtractor<T> implements Extractor<List<T>> {

    public static <T> ListExtractor<T> newWithSlave(Extractor<T> slave) {
        return new ListExtractor<T>(slave);
    }

    public ListExtractor(Extractor<T> extractor) {
        _extractor = extractor;
    }

    @Override
    public List<T> extract(InputData data, String name) throws InputDataException {
        return data.extractList(_extractor, name);
    }

    Extractor<T> _extractor;
}
