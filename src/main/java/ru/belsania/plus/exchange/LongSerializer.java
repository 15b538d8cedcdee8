/*
 * Writes a Long into OutputData under a given name via serializeLong, using one shared instance
 * made on the first instance() call.
 */
package ru.belsania.plus.exchange;

import ru.belsania.plus.utils.http.OutputData;
import ru.belsania.plus.utils.http.Serializer;

public class LongSerializer implements Serializer<Long> {

	private static LongSerializer _sharedInstance;

	public static LongSerializer instance() {
		if(_sharedInstance == null) {
			_sharedInstance = new LongSerializer();
		}
		return _sharedInstance;
	}
	
	
	@Override
	public void serialize(Long object_, OutputData data_, String name_) {
		data_.serializeLong(object_, name_);
	}

}
