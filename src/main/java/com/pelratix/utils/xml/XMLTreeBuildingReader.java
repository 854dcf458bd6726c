package com.pelratix.utils.xml;

import com.pelratix.utils.collections.TextTree;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * XMLTreeBuildingReader - subclass of XMLInputStream that exposes
 * the XML file as a TextTree object.  Each tree read is held
 * entirely in memory, be careful reading large fragments.
 *
 * When this reader is passed a stream it expects xml in the form
 * that com.pelratix.utils.xml.XMLOutputStream writes.
 */
public class XMLTreeBuildingReader extends XMLInputStream {

    public XMLTreeBuildingReader (InputStream is) throws IOException {

	super(is);
    }



    /**
     * Only valid for objects written by XMLOutputStream
     */
    public TextTree buildTree() throws IOException {
	return readStream();
    }



    /**
     * Collects trees until readStream returns null, which happens only when the stream ends while
     * looking for a start token.
     */
    public ArrayList<TextTree> buildAllTrees() throws IOException {

	ArrayList<TextTree> rval = new ArrayList<TextTree>();
	TextTree val = null;
	while ( (val = readStream()) != null) {
	    rval.add(val);
	}
	return rval;
    }


    /**
     * Synchronized and reentrant, because gatherInnerObjects calls back into this method on the
     * same thread. Returns null only at end of stream before a start token.
     */
    public synchronized TextTree readStream() throws IOException {

	try {

	    // get the start tag
	    XMLToken startToken = null;

	    // Ignore PI's and DOCTYPES
	    do {

		try {
		    startToken = nextXMLToken();
		} catch (EOFException e) {
		    return null;
		}// hit the end
	    }
	    while (startToken.getType() ==  XMLToken.Types.XMLPI || startToken.getType() ==  XMLToken.Types.DOCTYPE);


	    // big decision tree here
	    // rval is TextTree				
	    // ST SP1 EN xTT
				
	    if (startToken.getType() == XMLToken.Types.SINGLEPARTTAG) {

		return new TextTree(startToken.getVal(), null, startToken.getProperties());
	    }


	    if (startToken.getType() ==  XMLToken.Types.STARTTAG) {

		// Peeked, not consumed, so a nested tag is still there for the recursive readStream to
		// read.
		XMLToken bodyToken = peekXMLToken();
		// STSP1EN
		if (bodyToken.getType() == XMLToken.Types.SINGLEPARTTAG || 
		    bodyToken.getType() == XMLToken.Types.STARTTAG  ) {	// STSTSPENEN

		    return gatherInnerObjects(startToken); 
		}


		// STEN
		else if (bodyToken.getType()== XMLToken.Types.ENDTAG ) {

		    return verifyClosingTag(startToken, null);
		}


		// STBDYEN
		else {
					
		    // get next token 
		    bodyToken = nextXMLToken(); 
		    // The text body is consumed here, and the matching end tag must come next.
		    return verifyClosingTag(startToken, bodyToken.getVal());
		}
	    }

			
	    if (startToken.getType() == XMLToken.Types.NONTAGBODY) {

		String body = startToken.getVal();
		// Bare text at the top level becomes a tree whose tag and body are both that text.
		return new TextTree(startToken.getVal(), body, startToken.getProperties());
	    }


	    throw new XMLException("XMLTreeBuildingReader - looking for start tag, found " + startToken);					
	}
	catch (IOException e) {
	    throw e;
	}
    }



    /**
     * Called only after a nested tag has been peeked, so the first readStream yields a child.
     * Children are gathered while tags follow, and text between children is rejected.
     */
    public TextTree gatherInnerObjects(XMLToken sToken) throws IOException {

	TextTree inner = readStream();
	ArrayList<TextTree> innerAsList = new ArrayList<TextTree>();
	innerAsList.add(inner);
	TextTree rval = new TextTree(sToken.getVal(), null, sToken.getProperties(), innerAsList);


	XMLToken peerToken = peekXMLToken();
			
	if (peerToken.getType() == XMLToken.Types.SINGLEPARTTAG || peerToken.getType() == XMLToken.Types.STARTTAG  )   {     
				
	    do {
		inner = readStream();
		rval.add(inner);

		peerToken = peekXMLToken();
	    }
	    while (peerToken.getType() == XMLToken.Types.SINGLEPARTTAG || peerToken.getType() == XMLToken.Types.STARTTAG);
	}
			
	else if (peerToken.getType()== XMLToken.Types.ENDTAG) {

	    // closing tag follows, nothing more to gather
	}

	else {
	    throw new XMLException("XMLTreeBuildingReader - looking for start or end tag, found " + peerToken);
	}

	// Passing the tree keeps the gathered children, and only the end tag is checked.
	return verifyClosingTag(sToken, rval);
    }


		
    protected TextTree verifyClosingTag(XMLToken sToken, Object val) throws IOException, XMLException {

	XMLToken endToken = nextXMLToken();
			
	// Type and name must both match the start tag, so <A>...</B> throws.
	if (endToken.getType() != XMLToken.Types.ENDTAG) {
	    throw new XMLException("XMLTreeBuildingReader - missing end - found " + endToken + 
				   " should be endTag for " + sToken);	
	}
			
	if (!endToken.getVal().equals(sToken.getVal())) {
	    throw new XMLException("XMLTreeBuildingReader - missing end - found " + endToken + 
				   " should be endTag for " + sToken);	
	}

	// val is a representation of a body
	// otherwise it is a TextTree representing
	// inner tagged objects

	TextTree rval = null;


	// A TextTree is returned as built, while null or a String becomes a leaf with that body.
	if (val instanceof TextTree) {
	    rval = (TextTree)val;
	}

	else if (val == null || val instanceof String) {
	    rval = new TextTree(sToken.getVal(), (String)val, sToken.getProperties());
	}
			
	else {

	    throw new XMLException("PIB, XMLTreeBuildingReader:verifyClosingTag - unknown object passed " + val.getClass().getName());
	}

	// Start-tag properties, when present, are applied to the result in every case.
	if (sToken.getProperties() != null) {
	    rval.setProperties(sToken.getProperties());
	}

	return rval;
    }

}
