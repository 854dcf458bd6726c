/*
 * Pairs an XML tag with an arbitrary value; two holders are equal when both their tags and their
 * values are equal.
 */
package com.pelratix.utils.xml;

public class XMLElementHolder
{

    private String tag;
    private Object value;

    public XMLElementHolder(String tag, Object val)
    {
        this.tag = tag;
        value = val;
    }

    public String getTag()
    {
        return tag;
    }

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        return "{" + tag + ", " + value + "}";
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof XMLElementHolder == false)
        {
            return false;
        }
        if (obj == null)
        {
            return false;
        }
        XMLElementHolder niceObj = (XMLElementHolder) obj;
        return tag.equals(niceObj.tag) && value.equals(niceObj.value);
    }

    public int hashCode()
    {
        // The hash joins the tag and value text, so tag "a" with value "bc" hashes like tag "ab"
        // with "c", which equals still tells apart.
        return (tag + value.toString()).hashCode();
    }
}
