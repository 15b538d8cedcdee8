package ru.belsania.plus.exchange.domain.request.serialize;

import ru.belsania.plus.exchange.domain.request.CategoriesRequest;
import ru.belsania.plus.exchange.domain.request.CategoryRequest;
import ru.belsania.plus.utils.http.basic.UrlOutputData;

/**
 * Сериализация запросов для получения категорий/тестов и тестов.
 */
public class CategoryRequestSerializer {
	
	/**
	 * Общий экземпляр.
	 */
	private static CategoryRequestSerializer SharedInstance;
	
	public static CategoryRequestSerializer instance() {
		if(SharedInstance == null) {
			SharedInstance = new CategoryRequestSerializer();
		}
		return SharedInstance;
	}
	
	private CategoryRequestSerializer() {
		
	}
	
	/**
	 * Сериализация запроса для получения корневых категорий.
	 * @param url_
	 * @param request_
	 */
	public void serialize(UrlOutputData url_, CategoriesRequest request_) {

		// Only region_id and interval_id are written here, each only when its object is non-null;
		// no category id is sent.
		if(request_.getRegion() != null) {
			url_.serializeInteger(request_.getRegion().getId(), "region_id");
		}
		
		if(request_.getInterval() != null) {
			url_.serializeInteger(request_.getInterval().getId(), "interval_id");
		}
	}

	/**
	 * Сериализация запроса для получения категории с дочерними.
	 * @param url_
	 * @param request_
	 */
	public void serialize(UrlOutputData url_, CategoryRequest request_) {
		// cid is always written, even when the id was never set and is 0.
		url_.serializeInteger(request_.getId(), "cid");
		
		if(request_.getRegion() != null) {
			url_.serializeInteger(request_.getRegion().getId(), "region_id");
		}
		
		if(request_.getInterval() != null) {
			url_.serializeInteger(request_.getInterval().getId(), "interval_id");
		}
	}
}
