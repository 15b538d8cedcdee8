/*
 * Sink for writing typed values under element names, with goTo and goUp to move into and out of
 * nested elements and serializeList passing each item to a Serializer.
 */
package ru.belsania.plus.utils.http;

import java.util.List;

public interface OutputData
{
    void serializeBoolean( boolean value, String elementName );

    void serializeString( String value, String elementName );

    void serializeInteger( int value, String elementName );

    void serializeLong( long value, String elementName );

    void serializeFloat( float value, String elementName );

    void serializeDouble( double value, String elementName );

    OutputData goTo( String elementName );
    void goUp();

    <T> void serializeList( List<T> list, Serializer<T> serializer, String elementName );
}
