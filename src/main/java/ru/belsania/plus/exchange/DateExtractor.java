package ru.belsania.plus.exchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

/**
 * Reads a field as text and parses it into a Date.
 */
public class DateExtractor implements Extractor<Date> {

	private static DateExtractor _sharedInstance;

	public static DateExtractor instance() {
		if(_sharedInstance == null) {
			_sharedInstance = new DateExtractor();
		}
		return _sharedInstance;
	}


	@Override
	public Date extract(InputData data_, String name_) throws InputDataException {

		Date res = null;

		// A missing field throws from here; text that fails to parse returns null instead. Dates
		// come as day.month.four-digit-year, the form of the server's date_for_taking.
		String dateText = data_.extractString(name_);

		try {
			res = new SimpleDateFormat("dd.MM.yyyy").parse(dateText);
		} catch (ParseException e) {
		}

		return res;
	}
}
