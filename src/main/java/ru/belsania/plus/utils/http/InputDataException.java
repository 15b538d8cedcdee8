/*
 * Checked parsing failure holding a problem text and an optional element name; it extends
 * Throwable directly, so catch (Exception) does not catch it. For ("missing", "id") toString gives
 * Parsing failure: missing "id" element. A null name prints toplevel.
 */
package ru.belsania.plus.utils.http;

public class InputDataException
extends Throwable
{
    public InputDataException( String problem, String elementName )
    {
        _problem = problem;
        _elementName = elementName;
    }

    public InputDataException( String problem )
    {
        this( problem, null );
    }

    public String toString()
    {
        String result = new String();
        result += "Parsing failure: ";
        result += _problem + " ";

        if( _elementName == null )
            result += "toplevel";
        else
            result += "\"" + _elementName + "\"";
        result += " element.";

        return result;
    }

    private String _elementName;
    private String _problem;
}
