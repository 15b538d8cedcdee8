/*
 * Holds a Region and a MedicalCenterInterval for the request: both stay null until their setters
 * run, and each setter stores the given object itself, null included, with no checks.
 */
package ru.belsania.plus.exchange.domain.request;

import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Region;

/**
 * Запрос для получения корневых категорий.
 */
public class CategoriesRequest {
	/**
	 * Регион.
	 */
	private Region region;

	/**
	 * Интервал сдачи теста.
	 */
	private MedicalCenterInterval interval;

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region_) {
		region = region_;
	}

	public MedicalCenterInterval getInterval() {
		return interval;
	}

	public void setInterval(MedicalCenterInterval interval_) {
		interval = interval_;
	}
}
