/*
 * Read-side cursor over a parsed response. goTo moves to a named child, optionally by position;
 * the extract methods read typed values by element name, and extractList builds items through an
 * Extractor. Every method but extractNotRequiredDouble and nodeName may throw InputDataException.
 * cloneFor builds a fresh reader over new content, which lets SimpleRequest keep one instance as a
 * prototype.
 */
package ru.belsania.plus.utils.http;

import java.util.List;

public interface InputData
{
    /**
     * Element name meaning the current top node; SimpleRequest passes it to the extractor, and
     * InputDataException prints a null name as toplevel.
     */
    String TOPLEVEL = null;

    InputData goTo( String elementName )
    throws InputDataException;

    InputData goTo( String nodeName, int position )
    throws InputDataException;

    Boolean extractBoolean( String elementName )
    throws InputDataException;

    String extractString( String elementName )
    throws InputDataException;
    String extractString( String elementName, int position )
    throws InputDataException;

    int extractInteger( String elementName )
    throws InputDataException;

    long extractLong( String elementName )
    throws InputDataException;

    float extractFloat( String elementName )
    throws InputDataException;

    double extractDouble( String elementName )
    throws InputDataException;

    double extractNotRequiredDouble( String elementName);
    
    <T> List<T> extractList( Extractor<T> extractor, String elementName )
    throws InputDataException;

	<T> List<T> extractFilteredList(Extractor<T> extractor, String elementName,
			String filter) throws InputDataException;

    // make copy of InputData
    InputData cloneFor( String content )
    throws InputDataException;

    String nodeName();
}
