/*
 * Static entry points that write request objects into URL parameters by handing each one to the
 * shared instance of its serializer.
 */
package ru.belsania.plus.exchange;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.exchange.domain.request.CategoriesRequest;
import ru.belsania.plus.exchange.domain.request.CategoryRequest;
import ru.belsania.plus.exchange.domain.request.TestDetailRequest;
import ru.belsania.plus.exchange.domain.request.serialize.CategoryRequestSerializer;
import ru.belsania.plus.exchange.domain.request.serialize.TestDetailRequestSerializer;
import ru.belsania.plus.utils.Pair;
import ru.belsania.plus.utils.http.basic.UrlOutputData;

public class ExchangeClientFacade {
	
	/**
	 * CategoriesRequest and CategoryRequest share one serializer whose overloads differ: the
	 * category form also writes cid, and both add region_id and interval_id only when those are
	 * set.
	 */
	public static void serialize(UrlOutputData url_, CategoriesRequest request_) {
		CategoryRequestSerializer.instance().serialize(url_, request_);
	}
	
	public static void serialize(UrlOutputData url_, CategoryRequest request_) {
		CategoryRequestSerializer.instance().serialize(url_, request_);
	}

	public static void serialize(UrlOutputData url_, TestDetailRequest request_) {
		TestDetailRequestSerializer.instance().serialize(url_, request_);
	}

	/**
	 * Wraps a query string as the single POST pair named query.
	 */
	private static List<Pair<String, String>> postParameters(String query_) {
		Pair<String, String> queryPair = new Pair<String, String>("query", query_);
		List<Pair<String, String>> postParameters = new ArrayList<Pair<String, String>>();
		postParameters.add(queryPair);
		return postParameters;
	}
}
