/*
 * Captures an element's raw XML text into an in-memory buffer rather than building an object from
 * it. A caller first sets the start token with setStartToken, then calls readXMLObject, which
 * copies tokens until the matching end tag. The buffered text can later be reparsed through
 * getXMLInputStream or printed with toString. Writing is refused, so instances are only filled by
 * reading.
 */
package com.pelratix.utils.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 
 * XMLUnexpandedObject - class that holds XML in raw XML form for
 * use when an ObjectId has no handler or there is a problem reading the
 * object.
 */

public class XMLUnexpandedObject implements XMLInputOutputSerializable {


	public static final String XMLUnexpandedObjectTag = "UNEXPANDED-OBJECT";

	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private OutputStream os = baos;
	private XMLToken startToken;

	private Properties prop = null;

	/**
	 * Each call wraps a fresh copy of the buffered bytes, so the captured XML can be parsed more
	 * than once.
	 */
	public XMLInputStream getXMLInputStream() {

		try {
			return new XMLInputStream(new ByteArrayInputStream(baos.toByteArray()));
		}

		catch (IOException e) {
			throw new XMLException("Internal problem in XMLUnexpandedObject");
		}

	}

	public void writeXMLObject(XMLOutputStream os)
	throws IOException {

		throw new IllegalStateException("XMLUnexpandedObject is for reading only");
	}

	/**
	 * setStartToken must have been called first, because startToken is read below and a null value
	 * would throw here.
	 */
	public void readXMLObject(XMLInputStream is) 
	throws IOException, ClassNotFoundException {

		// reconstitute the xml
		os.write(is.rawStartToken.toString().getBytes());

		// single part tag case
		if (startToken.getType() == XMLToken.Types.SINGLEPARTTAG) {
			return;
		}

		XMLToken peek;
		// Nested elements sharing the outer tag name are counted so that only the outer end tag
		// stops the copy. For <A><A></A></A>, the inner start raises depth to 1, the first end
		// drops it to 0 without stopping, and the second end matches.
		int depth = 0; // the open elements inside with the same tag
		while ( (peek = is.peekXMLToken()) != null) {

			os.write(is.rawPeekToken.toString().getBytes());	
			if ( (peek.getType() == XMLToken.Types.ENDTAG) &&  
					(peek.getVal().equals(startToken.getVal())) && (depth-- == 0) )  {
				return;
			}

			else {
				if ( (peek.getType() == XMLToken.Types.STARTTAG) && peek.getVal().equals(startToken.getVal()) ) depth++;
				is.nextXMLToken();	
			}

		}

	}

	void setStartToken(XMLToken token) {
		startToken = token;
	}

	/**
	 * Before a start token is set, the generic unexpanded tag name is reported instead of the
	 * element's own name.
	 */
	public String getXMLTag() {
		if (startToken == null) {
			return XMLUnexpandedObjectTag;
		}
		else 
			return startToken.getVal();
	}


	public Properties getXMLProperties() {
		return prop;
	}

	public void setXMLProperties(Properties p) {
		prop = p;
	}

	/**
	 * Reads one object from the named file, with unknown tags and cp_xmldirect both routed to this
	 * class, then reads a second object from the same stream.
	 */
	public static void main(String[] args) {

		if ((args == null) || (args.length < 1)) {
			System.err.println("Usage \n "
					+ "java com.pelratix.utils.xml.XMLUnexpandedObject"
					+ " [file]\n");
			System.exit(1);
		}

		try {

			FileInputStream fis = new FileInputStream(args[0]);
			XMLInputStream xis = new XMLInputStream(new BufferedInputStream(fis));
			xis.returnUnknownTagsAsXMLUnexpandedObject(true);

			xis.associateTagToClass("cp_xmldirect", new XMLUnexpandedObject());

			Object o = xis.readObject();
			System.out.println("OBJECT = " + o.getClass().getName());
			System.out.println(o);

			// test read work
			Object inner = xis.readObject();
			System.out.println("inner = " + inner.getClass().getName());
		}
		catch (Exception e) {
			System.out.println("E = " + e);
			e.printStackTrace();
		}

	}

	/**
	 * Decodes the buffered bytes with the platform default charset, the same one getBytes used
	 * when they were written.
	 */
	public String toString() {
		return baos.toString();
	}


}
