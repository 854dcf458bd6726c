/*
 * Writes objects as text XML straight to the wrapped stream instead of in the Java serialization
 * format. writeObject(String, Object) writes null as a self-closing element marked ISNULL; an
 * XMLOutputSerializable as a start tag carrying its properties as attributes, then what its
 * writeXMLObject writes back through this stream, then an end tag; and any other value as escaped
 * toString text between tags.
 */
package com.pelratix.utils.xml;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * XMLOutputStream - writes objects as XML, in the form that
 * XMLInputStream and XMLTreeBuildingReader read
 */
public class XMLOutputStream extends ObjectOutputStream
{

    protected OutputStream outStream;

    /**
     * The implicit call to ObjectOutputStream's protected no-argument constructor is what routes
     * writeObject(Object) to writeObjectOverride.
     */
    public XMLOutputStream(OutputStream os) throws IOException
    {
        if (os == null)
        {
            throw new IllegalArgumentException("PIB, XMLOutput output stream is null, bad bad");
        }
        outStream = os;
    }

    @Override
    protected void writeObjectOverride(Object obj) throws IOException
    {
        if (obj instanceof XMLOutputSerializable == false)
        {
            throw new XMLException("XML error only XMLOutputSerializable object supported at this time");
        }
        writeObject(((XMLOutputSerializable) obj).getXMLTag(), obj);
    }

    public synchronized void writeObject(String tag, Object value) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        sb.append(XMLConstants.LEFTANGLE).append(tag);
        if (value == null)
        {
            sb.append(" ISNULL=\"TRUE\"/").append(XMLConstants.RIGHTANGLE);
            writeText(sb);
        }
        else if (value instanceof XMLOutputSerializable)
        {
            XMLOutputSerializable xo = (XMLOutputSerializable) value;
            Properties prop = xo.getXMLProperties();
            if (prop != null)
            {
                Enumeration names = prop.propertyNames();
                while (names.hasMoreElements())
                {
                    String name = (String) names.nextElement();
                    // Backslashes are doubled before quotes are escaped, so a"b becomes a\"b; the
                    // other order would double the backslash just added. Attribute values do not
                    // pass through escape.
                    String val = prop.getProperty(name).replace("\\", "\\\\").replace("\"", "\\\"");
                    sb.append(' ').append(name).append("=\"").append(val).append('"');
                }
            }
            sb.append(XMLConstants.RIGHTANGLE);
            writeText(sb);
            // The nested elements land between this start tag and the end tag below.
            xo.writeXMLObject(this);
            writeText(new StringBuffer("</").append(tag).append(XMLConstants.RIGHTANGLE));
        }
        else
        {
            sb.append(XMLConstants.RIGHTANGLE).append(escape(value.toString()));
            sb.append("</").append(tag).append(XMLConstants.RIGHTANGLE);
            writeText(sb);
        }
    }

    /**
     * text as the reader takes it back: markup, '#' and what is not printable ASCII as #xHHHH
     */
    protected String escape(String text)
    {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '<' || c == '>' || c == '&' || c == '#' || c < ' ' || c > '~')
            {
                // For example, '<' becomes #x003C and a newline becomes #x000A; '#' is escaped
                // too, so a literal one cannot pose as an escape.
                sb.append(String.format("#x%04X", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void writeText(StringBuffer sb) throws IOException
    {
        // Bytes use the platform default charset, and nothing is buffered here, so each piece
        // reaches outStream at once.
        outStream.write(sb.toString().getBytes());
    }

    @Override
    public void flush() throws IOException
    {
        outStream.flush();
    }

    @Override
    public void close() throws IOException
    {
        outStream.close();
    }
}
