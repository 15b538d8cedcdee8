/*
 * Writes a TestDetailRequest into URL parameters through one shared instance made on first use;
 * the private constructor leaves instance() as the only way to get it.
 */
package ru.belsania.plus.exchange.domain.request.serialize;

import ru.belsania.plus.exchange.domain.request.TestDetailRequest;
import ru.belsania.plus.utils.http.basic.UrlOutputData;

/**
 * Сериализация запроса для получения теста.
 */
public class TestDetailRequestSerializer {
	
	/**
	 * Общий экземпляр.
	 */
	private static TestDetailRequestSerializer SharedInstance;
	
	public static TestDetailRequestSerializer instance() {
		if(SharedInstance == null) {
			SharedInstance = new TestDetailRequestSerializer();
		}
		return SharedInstance;
	}
	
	private TestDetailRequestSerializer() {
		
	}
	
	/**
	 * Сериализация запроса для получения теста.
	 * @param url_
	 * @param request_
	 */
	public void serialize(UrlOutputData url_, TestDetailRequest request_) {
		// The id is always written, as 0 from the int default when it was never set.
		url_.serializeInteger(request_.getId(), "id");
		
		// A null region leaves region_id out entirely.
		if(request_.getRegion() != null) {
			url_.serializeInteger(request_.getRegion().getId(), "region_id");
		}
	}
}
