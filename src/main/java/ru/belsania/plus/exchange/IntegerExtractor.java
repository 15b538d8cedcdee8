/*
 * Reads named integers from InputData through one lazily made shared instance, in a strict form
 * and a lenient one.
 */
package ru.belsania.plus.exchange;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class IntegerExtractor implements Extractor<Integer> {

	private static IntegerExtractor _sharedInstance;

	public static IntegerExtractor instance() {
		if(_sharedInstance == null) {
			_sharedInstance = new IntegerExtractor();
		}
		return _sharedInstance;
	}


	@Override
	public Integer extract(InputData data_, String name_) throws InputDataException {
		return data_.extractInteger(name_);
	}
	
	public Integer extractOptional(InputData data_, String name_) {
		// Zero is returned when the field is missing or unreadable, so it cannot be told apart
		// from a real 0.
		Integer res = 0;
		try {
			res = data_.extractInteger(name_);
		} catch (InputDataException e) {
			
		}
		return res;
	}
}
