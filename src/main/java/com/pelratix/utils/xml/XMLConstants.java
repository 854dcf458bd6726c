/*
 * Gathers fixed characters and strings for XML text, such as angle brackets, pieces of the version
 * declaration and a full UTF-8 declaration.
 */
package com.pelratix.utils.xml;

public abstract class XMLConstants
{

    public static final int TokenDefaultLength = 100;
    public static final char LEFTANGLE = '<';
    public static final char RIGHTANGLE = '>';
    public static final boolean DEBUG = false;
    public static final String XmlVersionStart = "?xml";
    public static final String XmlVersionKeyword = "version=";
    public static final String XmlVersionEnd = "?";
    public static final String XmlPIString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
}
