/*
 * Reads only the top-level status string from a reply and ignores name_; a new instance is made on
 * each instance() call.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class BaseResponseExtractor implements Extractor<String> {

	private static BaseResponseExtractor Instance;

	/**
	 * Приватный конструктор.
	 */
	private BaseResponseExtractor() {
		super();
	}

	/**
	 * Общий экземпляр.
	 */
	public static Extractor<String> instance() {
		Instance = new BaseResponseExtractor();
		return Instance;
	}

	@Override
	public String extract(InputData data_, String name_) throws InputDataException {
		// Everything in the reply other than status is left unread.
		return data_.extractString("status");
	}
}
