/*
 * Holds the parameters for fetching one category. CategoryRequestSerializer writes the id as cid
 * and adds region_id and interval_id only when region or interval is non-null, so leaving either
 * null leaves that parameter out.
 */
package ru.belsania.plus.exchange.domain.request;

import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Region;

/**
 * Запрос для получения категории.
 */
public class CategoryRequest {
	/**
	 * 	идентификатор категории.
	 */
	private int mId;

	/**
	 * Регион.
	 */
	private Region region;
	
	/**
	 * Интервал сдачи теста.
	 */
	private MedicalCenterInterval interval;
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id_) {
		mId = id_;
	}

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
