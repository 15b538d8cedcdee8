/*
 * Turns an add-patient reply into an AuthResponse by branching on its top-level status; name_ is
 * not used.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.AuthResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class AddNewPatientResponseExtractor implements Extractor<AuthResponse> {


	private static AddNewPatientResponseExtractor Instance;

	/**
	 * Приватный конструктор.
	 */
	private AddNewPatientResponseExtractor() {
		super();
	}

	/**
	 * Общий экземпляр.
	 */
	public static Extractor<AuthResponse> instance() {
		// A new instance replaces the stored one on every call.
		Instance = new AddNewPatientResponseExtractor();
		return Instance;
	}

	@Override
	public AuthResponse extract(InputData data_, String name_) throws InputDataException {

		AuthResponse res = new AuthResponse();

		res.status = data_.extractString("status");

		// "error" reads data.errors.error and "ok" reads data.additional_user_id. Any other status
		// leaves both unset, and a failing nested read throws to the caller.
		if (res.status.equals("error")) {
			res.error =  data_.goTo("data").goTo("errors").extractString("error");
		} else if (res.status.equals("ok")) {
			res.userId = data_.goTo("data").extractInteger("additional_user_id");
		}

		return res;
	}

}
