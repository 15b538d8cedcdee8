/*
 * Maps one additional-user element to a Patient, reading id, name, last_name as surname and
 * second_name as patronymic straight from data_; name_ is ignored.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

/**
 * Сущность, преобразующая входные данные в иной формат.
 */
public class AdditionalUserResponseExtractor implements Extractor<Patient> {

	private static AdditionalUserResponseExtractor Instance;

	/**
	 * Приватный конструктор.
	 */
	private AdditionalUserResponseExtractor() {
		super();
	}

	/**
	 * Общий экземпляр.
	 */
	public static Extractor<Patient> instance() {
		Instance = new AdditionalUserResponseExtractor();
		return Instance;
	}

	@Override
	public Patient extract(InputData data_, String name_) throws InputDataException {

		Patient patient = new Patient();

		// None of these reads has its own try, so an InputDataException from any of them
		// propagates and no Patient is returned.
		patient.id = data_.extractInteger("id");
		patient.name = data_.extractString("name");
		patient.surname = data_.extractString("last_name");
		patient.patronymic = data_.extractString("second_name");

		return patient;
	}
}
