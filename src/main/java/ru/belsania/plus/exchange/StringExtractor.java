/*
 * Reads a named string from InputData via extractString and lets any InputDataException reach the
 * caller; one shared instance is created on the first instance() call.
 */
package ru.belsania.plus.exchange;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class StringExtractor implements Extractor<String> {

	private static StringExtractor _sharedInstance;

	public static StringExtractor instance() {
		if(_sharedInstance == null) {
			_sharedInstance = new StringExtractor();
		}
		return _sharedInstance;
	}


	@Override
	public String extract(InputData data_, String name_) throws InputDataException {
		return data_.extractString(name_);
	}
}
