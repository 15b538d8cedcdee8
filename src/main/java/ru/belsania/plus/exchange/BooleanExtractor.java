/*
 * Reads a named boolean from InputData through one shared instance, created on the first
 * instance() call and reused after.
 */
package ru.belsania.plus.exchange;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class BooleanExtractor implements Extractor<Boolean> {

	private static BooleanExtractor _sharedInstance;

	public static BooleanExtractor instance() {
		if(_sharedInstance == null) {
			_sharedInstance = new BooleanExtractor();
		}
		return _sharedInstance;
	}


	@Override
	public Boolean extract(InputData data_, String name_)
			throws InputDataException {

		// Stays false when extraction fails, so a missing field looks the same as a real false.
		Boolean res = false;

		try {
			res = data_.extractBoolean(name_);
		} catch (InputDataException e) {
			e.printStackTrace();
		}

		return res;
	}
}
