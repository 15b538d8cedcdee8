/*
 * Writes a String into OutputData under a given name via serializeString, through one shared
 * instance created on the first instance() call.
 */
package ru.belsania.plus.exchange;

import ru.belsania.plus.utils.http.OutputData;
import ru.belsania.plus.utils.http.Serializer;

public class StringSerializer implements Serializer<String> {

	private static StringSerializer _sharedInstance;

	public static StringSerializer instance() {
		if(_sharedInstance == null) {
			_sharedInstance = new StringSerializer();
		}
		return _sharedInstance;
	}
	
	
	@Override
	public void serialize(String object_, OutputData data_, String name_) {
		data_.serializeString(object_, name_);
	}

}
