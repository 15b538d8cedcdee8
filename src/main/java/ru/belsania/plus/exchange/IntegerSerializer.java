/*
 * Writes an Integer into OutputData under a given name by delegating to serializeInteger, through
 * one shared instance created on the first instance() call.
 */
package ru.belsania.plus.exchange;

import ru.belsania.plus.utils.http.OutputData;
import ru.belsania.plus.utils.http.Serializer;

public class IntegerSerializer implements Serializer<Integer> {

	private static IntegerSerializer _sharedInstance;

	public static IntegerSerializer instance() {
		if(_sharedInstance == null) {
			_sharedInstance = new IntegerSerializer();
		}
		return _sharedInstance;
	}
	
	
	@Override
	public void serialize(Integer object_, OutputData data_, String name_) {
		data_.serializeInteger(object_, name_);
	}

}
