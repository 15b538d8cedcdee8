/*
 * Holds the parameters for fetching one test; TestDetailRequestSerializer writes the id as id and,
 * when region is set, the region's id as region_id.
 */
package ru.belsania.plus.exchange.domain.request;

import ru.belsania.plus.domain.Region;

/**
 * Запрос для получения теста.
 */
public class TestDetailRequest {
	/**
	 * 	идентификатор теста.
	 */
	private int mId;

	/**
	 * Регион.
	 */
	private Region region;
	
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
}
