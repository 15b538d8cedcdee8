/*
 * Reads which extra patient fields a reply asks for into five booleans of an
 * AdditionalFieldsResponse, but only when status is "ok"; otherwise only status is filled.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.response.AdditionalFieldsResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class AdditionalFieldsResponseExtractor implements Extractor<AdditionalFieldsResponse> {

	private static AdditionalFieldsResponseExtractor Instance;

	/**
	 * Приватный конструктор.
	 */
	private AdditionalFieldsResponseExtractor() {
		super();
	}

	/**
	 * Общий экземпляр.
	 */
	public static Extractor<AdditionalFieldsResponse> instance() {
		// Each call makes a new instance.
		Instance = new AdditionalFieldsResponseExtractor();
		return Instance;
	}

	@Override
	public AdditionalFieldsResponse extract(InputData data_, String name_) throws InputDataException {

		AdditionalFieldsResponse res = new AdditionalFieldsResponse();

		res.status = data_.extractString("status");

		if (res.status.equals("ok")) {
			// The flags are looked up under the data child, not at the top level.
			InputData dataBody = data_.goTo("data");

			// Each flag has its own try, so one missing key leaves just that flag at its default
			// while the others still load.
			try {
				res.phase = intToBoolean(dataBody.extractInteger("cikl_faze"));
			} catch (InputDataException e) {}

			try {
				res.term = intToBoolean(dataBody.extractInteger("srok_berem"));
			} catch (InputDataException e) {}

			try {
				res.height = intToBoolean(dataBody.extractInteger("rost_req"));
			} catch (InputDataException e) {}

			try {
				res.weight = intToBoolean(dataBody.extractInteger("ves_req"));
			} catch (InputDataException e) {}

			try {
				res.diures = intToBoolean(dataBody.extractInteger("diurez_req"));
			} catch (InputDataException e) {}

		}

		return res;
	}

	/**
	 * Any nonzero number counts as true: 0 gives false, while 1 or 2 both give true.
	 */
	private boolean intToBoolean(int val) {
		return val != 0;
	}

}
