/*
 * Reads a named long from InputData by delegating to extractLong and leaves any InputDataException
 * to the caller; one shared instance is made on the first instance() call.
 */
package ru.belsania.plus.exchange;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class LongExtractor implements Extractor<Long> {

	private static LongExtractor _sharedInstance;

	public static LongExtractor instance() {
		if(_sharedInstance == null) {
			_sharedInstance = new LongExtractor();
		}
		return _sharedInstance;
	}


	@Override
	public Long extract(InputData data_, String name_) throws InputDataException {
		return data_.extractLong(name_);
	}
}
