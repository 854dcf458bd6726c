/*
 * Holds one lexical piece of XML as its kind, a text value and a Properties set; the fields are
 * set only in the constructor and only read afterwards.
 */
package com.pelratix.utils.xml;

import java.util.Properties;

public class XMLToken
{

    public enum Types
    {
        STARTTAG, ENDTAG, SINGLEPARTTAG, XMLPI, DOCTYPE, COMMENT, NONTAGBODY
    }

    private Types type;
    private String value;
    private Properties properties;

    public XMLToken(Types type, String value, Properties properties)
    {
        this.type = type;
        this.value = value;
        this.properties = properties;
    }

    public Types getType()
    {
        return type;
    }

    public String getVal()
    {
        return value;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public String toString()
    {
        // Leaves out the properties, e.g. {STARTTAG, song}.
        return "{" + type + ", " + value + "}";
    }
}
