package ru.belsania.plus.utils.http;

/**
 * Pulls one described element out of InputData.
 */
public interface Extractor<T> {
	/**
	 * Extract element from input data.
	 * 
	 * @param iData
	 * 		Input data object that contains element to extact.
	 * @param elementDescription
	 * 		Element description.
	 * @throws InputDataException
	 */
	T extract(InputData iData, String elementDescription) throws InputDataException;
}
