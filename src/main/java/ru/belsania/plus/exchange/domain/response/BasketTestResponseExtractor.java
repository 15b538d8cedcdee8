/*
 * Turns one test entry of a basket into a Test: id, full_price as the old price and price as the
 * new price, both kept as strings, and the title read with a null name.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

/**
 * Сущность, преобразующая входные данные в иной формат.
 */
public class BasketTestResponseExtractor implements Extractor<Test> {

	private static BasketTestResponseExtractor Instance;

	/**
	 * Приватный конструктор.
	 */
	private BasketTestResponseExtractor() {
		super();
	}

	/**
	 * Общий экземпляр.
	 */
	public static Extractor<Test> instance() {
		Instance = new BasketTestResponseExtractor();
		return Instance;
	}

	@Override
	public Test extract(InputData data_, String name_) throws InputDataException {
		Test test = new Test();
		// Nothing is caught, so any failing read throws to the caller.
		test.setTestId(data_.extractInteger("id"));
		test.setPriceIOld(data_.extractString("full_price"));
		test.setPriceNew(data_.extractString("price"));
		test.setTitle(data_.extractString(null));
		return test;
	}

}
