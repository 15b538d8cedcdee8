/*
 * Implements InputData over a DOM tree. Each instance wraps one current node, and navigation
 * returns new instances around child nodes, so no shared cursor moves. Values are looked up by
 * name first among child elements, then among the current node's attributes, and for a null name
 * as the node's own text. Typed readers parse that string and turn failures, including a missing
 * value, into InputDataException. extractBoolean and extractNotRequiredDouble fall back to false
 * and 0.0 instead.
 */
package ru.belsania.plus.exchange.interaction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class MainXmlInputData implements InputData {

    /**
     * Name of an optional wrapper element; when the root has a child with this name, reading
     * starts inside it.
     */
    private static final String MVIDEO_XML_DATA_ELEMENT = "mvideo_xml";

    /**
     * Node that every lookup is relative to; each instance sets it once. The no-argument
     * constructor leaves it null.
     */
    private Node _current;

    public MainXmlInputData() {
    }

    /**
     * Removes every CDATA start and end marker in the text and keeps what lay between them.
     */
    private String cdataCleanedString(String text) {
        text = text.replace("<![CDATA[", "");
        text = text.replace("]]>", "");
        return text;
    }

    /**
     * Any parse failure, including malformed XML, is rethrown as InputDataException carrying the
     * original exception's text.
     */
    public MainXmlInputData(String xml) throws InputDataException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities; parsers lacking these features are used as they are
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(new InputSource(new StringReader(xml)));
            _current = dom.getDocumentElement();
        } catch (Exception ex) {
            throw new InputDataException(ex.toString());
        }

        // Only direct children of the root are checked for the wrapper element.
        Node mvideoXmlElement = firstChild(MVIDEO_XML_DATA_ELEMENT);
        if (mvideoXmlElement != null)
            _current = mvideoXmlElement;
    }

    /**
     * Rejecting null here keeps current() non-null for every instance created by navigation.
     */
    private MainXmlInputData(Node node) {
        if (node == null) {
            throw new IllegalArgumentException("Node can not be null");
        }
        _current = node;
    }

    /**
     * Parses the new text into a separate instance and leaves this one unchanged.
     */
    public InputData cloneFor(String xml) throws InputDataException {
        return new MainXmlInputData(xml);
    }

    /**
     * getString returns null for a missing key and Long.parseLong(null) throws, so a missing key
     * and a bad number end as the same "parsing error".
     */
    public long extractLong(String key) throws InputDataException {
        try {
            String data = getString(key);
            return Long.parseLong(data);
        } catch (Exception e) {
            throw new InputDataException("parsing error", key);
        }
    }

    public String extractString(String name) throws InputDataException {
        String value = getString(name);
        if (value == null)
            throw new InputDataException("parsing error", name);
        return value;
    }

    public String extractString(String name, int position) throws InputDataException {
        String value = getString(name, position);
        if (value == null)
            throw new InputDataException("parsing error", name);
        return value;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case and false for null, so a missing
     * key reads as false instead of throwing.
     */
    public Boolean extractBoolean(String key) throws InputDataException {
        try {
            String data = getString(key);
            return Boolean.parseBoolean(data);
        } catch (Exception e) {
            throw new InputDataException("parsing error", key);
        }
    }

    public int extractInteger(String key) throws InputDataException {
        try {
            String data = getString(key);
            return Integer.parseInt(data);
        } catch (Exception e) {
            throw new InputDataException("parsing error", key);
        }
    }

    public float extractFloat(String key) throws InputDataException {
        try {
            String data = getString(key);
            return Float.parseFloat(data);
        } catch (Exception e) {
            throw new InputDataException("parsing error", key);
        }
    }

    public double extractDouble(String key) throws InputDataException {
        try {
            String data = getString(key);
            return Double.parseDouble(data);
        } catch (Exception e) {
            throw new InputDataException("parsing error", key);
        }
    }

    /**
     * With a key, the first child of that name owns the list, and the current node is used when no
     * such child exists. For key "data" and filter "test", each <test> child of <data> is wrapped
     * and parsed, and other children are skipped. Returns null only when there is no owner node;
     * an extractor exception aborts the whole list.
     */
    public <T> java.util.List<T> extractFilteredList(Extractor<T> extractor, String key, String filterName) throws InputDataException {
        boolean searchInternally = key != null;
        Node listOwner = searchInternally ? firstChild(key) : null;
        listOwner = listOwner != null ? listOwner : current();
        if (listOwner == null) {
            return null;
        }
        NodeList children = listOwner.getChildNodes();
        int length = children.getLength();
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < length; ++i) {
            Node node = children.item(i);
            if (filterName != null && !filterName.equals(node.getNodeName()))
                continue;
            // Without a filter, text, whitespace and comment nodes between elements are dropped
            // here.
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            } else {
                MainXmlInputData data = new MainXmlInputData(node);
                T object = extractor.extract(data, TOPLEVEL);
                list.add(object);
            }
        }
        return list;
    }

    public <T> java.util.List<T> extractList(Extractor<T> extractor, String key) throws InputDataException {
        return extractFilteredList(extractor, key, null);
    }

    /**
     * A missing or malformed value gives 0.0; this method never throws.
     */
    public double extractNotRequiredDouble(String key) {
        String data = getString(key);
        double value = 0.0;
        try {
            value = Double.parseDouble(data);
        } catch (Exception e) {
        }
        return value;
    }

    public InputData goTo(String key) throws InputDataException {
        return goTo(key, 0);
    }

    /**
     * When no matching child exists, this instance itself is returned, so chained goTo calls stay
     * on the current node instead of failing.
     */
    public InputData goTo(String key, int position) throws InputDataException {
        Node child = getChild(key, position);
        return child != null ? new MainXmlInputData(child) : this;
    }

    private Node current() {
        return _current;
    }

    /**
     * Joins the values of all children, so text split across text and CDATA nodes comes out as one
     * string. A child with no value contributes only when its name is a character reference:
     * "#x41" is read as hex 41 = 65, giving 'A'. A nested element contributes nothing. Finally
     * CRLF and lone CR become LF, so "a\r\nb\rc" becomes "a\nb\nc".
     */
    private String textFromNodeList(NodeList nodeList) {
        int length = nodeList.getLength();
        StringBuilder text = new StringBuilder();
        for (int j = 0; j < length; ++j) {
            Node child = nodeList.item(j);
            String nodeValue = child.getNodeValue();
            if (nodeValue != null) {
                text.append(nodeValue);
            } else {
                String nodeName = child.getNodeName();
                int base = 0;
                String digits = null;
                if (nodeName != null) {
                    if (nodeName.startsWith("#x")) {
                        base = 16;
                        digits = nodeName.substring(2);
                    } else if (nodeName.startsWith("#")) {
                        base = 10;
                        digits = nodeName.substring(1);
                    }
                }
                if (digits != null)
                    try {
                        // Digits that fail to parse in the chosen base are skipped silently.
                        char ch = (char) Integer.parseInt(digits, base);
                        text.append(ch);
                    } catch (Exception e) {
                    }
            }
        }
        return text.toString().replace("\r\n", "\n").replace("\r", "\n");
    }

    private String getString(String key) {
        return getString(key, 0);
    }

    /**
     * Lookup order: first the position-th child named key, then an attribute of the current node
     * with that name (a null key names none), then, for a null key only, the current node's first
     * child when it is text or CDATA. Returns null when none of these applies.
     */
    private String getString(String key, int position) {
        Node child = getChild(key, position);
        String value;
        if (child != null) {
            NodeList nodeList = child.getChildNodes();
            // A found child yields its joined text, so an empty element gives "" rather than null.
            value = textFromNodeList(nodeList);
        } else {
            child = current();
            // Attributes are only consulted on element nodes and never for a null key.
            if (child.getNodeType() == Node.ELEMENT_NODE && key != null) {
                NamedNodeMap attributes = child.getAttributes();
                Node attr = attributes.getNamedItem(key);
                if (attr != null) {
                    return attr.getNodeValue();
                }
            }
            child = child.getFirstChild();
            // Only the first child counts here: text that follows a leading comment or element
            // yields null.
            if (child != null && key == null && (child.getNodeType() == Node.CDATA_SECTION_NODE || child.getNodeType() == Node.TEXT_NODE)) {
                value = child.getNodeValue();
            } else {
                value = null;
            }
        }
        return value;
    }

    private Node firstChild(String key) {
        return getChild(key, 0);
    }

    /**
     * Scans only direct children, counting those whose name equals key, so position 1 returns the
     * second match. A null key never matches and gives null.
     */
    private Node getChild(String key, int position) {
        NodeList nodeList = current().getChildNodes();
        int length = nodeList.getLength();
        int matchIndex = 0;
        for (int i = 0; i < length; ++i) {
            Node item = nodeList.item(i);
            if (item.getNodeName().equals(key)) {
                if (matchIndex == position)
                    return item;
                else
                    matchIndex++;
            }
        }
        return null;
    }

    /**
     * Returns the name of the wrapped node, such as the element's tag name.
     */
    @Override
    public String nodeName() {
        return _current.getNodeName();
    }
}
