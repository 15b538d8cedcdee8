/*
 * Reads named doubles from InputData through one shared instance created on first use. extract
 * passes InputDataException on to the caller, while extractNotRequired hands the lookup to the
 * not-required variant of InputData.
 */
package ru.belsania.plus.exchange;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class DoubleExtractor implements Extractor<Double> {

	private static DoubleExtractor _sharedInstance;

	public static DoubleExtractor instance() {
		if (_sharedInstance == null) {
			_sharedInstance = new DoubleExtractor();
		}
		return _sharedInstance;
	}

	@Override
	public
	Double extract(InputData data_, String name_) throws InputDataException {
		return data_.extractDouble(name_);
	}

	public
	Double extractNotRequired(InputData data_, String name_) throws InputDataException {
		return data_.extractNotRequiredDouble(name_);
	}
}
