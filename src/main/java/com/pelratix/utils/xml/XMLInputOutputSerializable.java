/*
 * Declares objects that write and read themselves through XML streams, name their own tag and
 * expose their properties.
 */
package com.pelratix.utils.xml;

import java.io.IOException;
import java.util.Properties;

public interface XMLInputOutputSerializable extends XMLOutputSerializable
{

    void writeXMLObject(XMLOutputStream out) throws IOException;
    void readXMLObject(XMLInputStream in) throws IOException, ClassNotFoundException;

    String getXMLTag();

    Properties getXMLProperties();
    void setXMLProperties(Properties properties);
}
