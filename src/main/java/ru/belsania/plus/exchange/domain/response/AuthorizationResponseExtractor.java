/*
 * Parses a login reply into a LoginResponse. Status is read first; when data is present, the user
 * becomes the Patient and any additional users are collected as further Patients.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.LoginResponse;
import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class AuthorizationResponseExtractor implements Extractor<LoginResponse> {

	private static AuthorizationResponseExtractor Instance;

	/**
	 * Приватный конструктор.
	 */
	private AuthorizationResponseExtractor() {
		super();
	}

	/**
	 * Общий экземпляр.
	 */
	public static Extractor<LoginResponse> instance() {
		Instance = new AuthorizationResponseExtractor();
		return Instance;
	}

	@Override
	public LoginResponse extract(InputData data_, String name_) throws InputDataException {

		LoginResponse resp = new LoginResponse();

		resp.status = data_.extractString("status");

		// If goTo returns null for data, only status is filled and patient stays unset.
		InputData userData = data_.goTo("data");

		if (userData != null) {
            InputData userBody = userData.goTo("user");

            Patient patient = new Patient();
			// These user fields are read with no try, so any failing read throws and the whole
			// reply fails, not just the patient.
			patient.id = userBody.extractInteger("id");
			patient.name = userBody.extractString("name");
			patient.surname = userBody.extractString("last_name");
			patient.patronymic = userBody.extractString("second_name");
			patient.email = userBody.extractString("email");
			patient.gender = userBody.extractString("sex");
			patient.setMobile(userBody.extractString("mobile"));

            InputData additionalUsersData = userBody.goTo("additional_users");
            // Each item is parsed by AdditionalUserResponseExtractor; additionalPatients stays
            // unset when goTo finds no additional_users child.
            if (additionalUsersData != null) {
                resp.additionalPatients = additionalUsersData.extractFilteredList(
                        AdditionalUserResponseExtractor.instance(), "additional_users", "additional_user");
            }

			resp.patient = patient;
        }

		return resp;
	}

}
