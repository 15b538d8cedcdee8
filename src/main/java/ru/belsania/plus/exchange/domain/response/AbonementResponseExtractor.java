/*
 * Builds an Abonement from the child named by name_. Each of id, price and title is read in its
 * own try, so a missing one stays at its default.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Abonement;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class AbonementResponseExtractor implements Extractor<Abonement> {

	private static AbonementResponseExtractor Instance;

	private AbonementResponseExtractor() {
		super();
	}

	/**
	 * Each call makes a new instance.
	 */
	public static Extractor<Abonement> instance() {
		Instance = new AbonementResponseExtractor();
		return Instance;
	}

	@Override
	public Abonement extract(InputData data_, String name_) throws InputDataException {
		InputData idata= data_.goTo(name_);

		Abonement abonement = new Abonement();

		try {
			abonement.id = idata.extractInteger("id");
		} catch (InputDataException e) {

		}

		try {
			abonement.price = idata.extractFloat("price");
		} catch (InputDataException e) {

		}

		// The title is read with a null name, and any exception here, not just InputDataException,
		// is swallowed.
		try {
			abonement.title = idata.extractString(null);
		} catch (Exception ex) {

		}

		return abonement;
	}
}
