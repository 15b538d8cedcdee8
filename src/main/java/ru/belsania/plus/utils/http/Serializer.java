/*
 * Writes one value of type T into OutputData under the given element name.
 */
package ru.belsania.plus.utils.http;

public interface Serializer<T>
{
    void serialize( T value, OutputData opData, String elementName );
}
