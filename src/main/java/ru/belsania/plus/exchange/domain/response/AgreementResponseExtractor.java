/*
 * Reads an agreement's title and HTML text from data.agreement into an Agreement; name_ is
 * ignored, and a failing lookup at any level passes InputDataException on.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Agreement;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

/**
 * Сущность, преобразующая входные данные в иной формат.
 */
public class AgreementResponseExtractor implements Extractor<Agreement> {

	private static AgreementResponseExtractor Instance;

	/**
	 * Приватный конструктор.
	 */
	private AgreementResponseExtractor() {
		super();
	}

	/**
	 * Общий экземпляр.
	 */
	public static Extractor<Agreement> instance() {

		// Unlike most extractors here, this one keeps and reuses the single instance it makes
		// first.
		if (Instance == null) {
			Instance = new AgreementResponseExtractor();
		}

		return Instance;
	}

	@Override
	public Agreement extract(InputData data_, String name_) throws InputDataException {
		InputData idata = data_.goTo("data");

		Agreement agreement = new Agreement();
		// The agreement child is looked up again for each field.
		agreement.title = idata.goTo("agreement").extractString("title");
		agreement.html = idata.goTo("agreement").extractString("text");
		
		return agreement;
	}
	
}
