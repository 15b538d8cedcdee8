/*
 * Assembles a Basket from the data child of a reply by handing its parts to the test, biomaterial,
 * abonement, interval, medical-center and coupon extractors. Abonement, date, interval and lpu are
 * caught when they fail, while the rest throw and fail the whole basket.
 */
package ru.belsania.plus.exchange.domain.response;

import java.text.SimpleDateFormat;

import ru.belsania.plus.domain.Basket;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class BasketResponseExtractor implements Extractor<Basket> {

	private static BasketResponseExtractor Instance;

	/**
	 * Приватный конструктор.
	 */
	private BasketResponseExtractor() {
		super();
	}

	/**
	 * Общий экземпляр.
	 */
	public static Extractor<Basket> instance() {

		if (Instance == null) {
			Instance = new BasketResponseExtractor();
		}

		return Instance;
	}


	@Override
	public Basket extract(InputData data_, String name_) throws InputDataException {
		InputData idata = data_.goTo("data");

		Basket basket = new Basket();
		// Tests, biomaterials, discount, full_price and coupon have no try, so a failure in any of
		// them passes out of extract.
		basket.tests = idata.extractFilteredList(BasketTestResponseExtractor.instance(), "tests", "test");
		basket.biomaterials = idata.extractFilteredList(BiomaterialResponseExtractor.instance(), "biomaterials", "biomaterial");
		try {
			basket.abonement = AbonementResponseExtractor.instance().extract(idata, "abonement");
		} catch (InputDataException e) {

		}

		basket.discount = idata.extractString("discount");
		basket.fullPrice = idata.extractInteger("full_price");
		
		// date_for_taking is parsed as day.month.four-digit-year; if it is missing or unparsable,
		// date stays unset, and parse errors also print a stack trace.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		try {
			basket.date = sdf.parse(idata.extractString("date_for_taking"));
		} catch (InputDataException e1) {
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The interval and lpu extractors are given the child node already reached, plus its name.
		try {
			basket.interval = MedicalCenterIntervalResponseExtractor.instance().extract(idata.goTo("interval"), "interval");
		} catch (InputDataException e) {
			
		}
		
		try {
			basket.medicalCenter = MedicalCenterResponseExtractor.instance().extract(idata.goTo("lpu"), "lpu");
		} catch (InputDataException e) {
			
		}

		basket.coupon = CouponResponseExtractor.instance().extract(idata.goTo("coupon"), "coupon");
		
		return basket;
	}
}
