/*
 * A small serializable object holding a message string and an integer counter, written as two
 * tagged child elements and read back in that same order. writeXMLObject emits MESSAGE then
 * COUNTER, and readXMLObject registers both tags before reading, then checks each tag before
 * casting its value, so the two methods must stay in step.
 */
package com.pelratix.utils.xml;

import java.io.IOException;
import java.util.Properties;

public class XMLTrivialTestObject implements XMLInputOutputSerializable {

    public static final String TrivialObjectTag = "TRIVIALOBJECT";
    private static final String MessageTag = "MESSAGE";
    private static final String CounterTag = "COUNTER";
    
    private static final String messageTextDefault = "Hi Mom";
    private static final int counterValDefault = 31751;

    private String message = messageTextDefault;
    private int counter = counterValDefault;


    /**
     * Package-private no-argument constructor, leaving the default message and counter in place
     * until readXMLObject or the setters replace them.
     */
    XMLTrivialTestObject() { } // null ctor

    public void writeXMLObject(XMLOutputStream os) throws IOException {
	os.writeObject(MessageTag, message);
	os.writeObject(CounterTag, new Integer(counter));
    }


    public void readXMLObject(XMLInputStream is) throws IOException, ClassNotFoundException {

	// Registers each tag with an example instance, so the values read back can be cast to String
	// and Integer below.
	is.associateTagToClass(MessageTag, "");
	is.associateTagToClass(CounterTag, new Integer(0));


	XMLElementHolder msgHolder = is.readObjectWithTag();
	// Elements must arrive in write order; a swapped or unknown tag fails here instead of
	// producing a wrong cast.
	if (!msgHolder.getTag().equals(MessageTag)) {
	    throw new RuntimeException("Trivial, bad tag, not an Message object");
	}
	message = (String)msgHolder.getValue();

	XMLElementHolder cHolder = is.readObjectWithTag();
	if (!cHolder.getTag().equals(CounterTag)) {
	    throw new RuntimeException("Trivial, bad tag, not an counter");
	}
	counter = ((Integer)cHolder.getValue()).intValue();
    }


    public String getXMLTag() {
	return(TrivialObjectTag);
    }


    /**
     * Returns the Properties to be associated with this object in XML form
     * @return always null, this object has no properties
     */
    public Properties getXMLProperties() {
	return null;
    }

    /**
     * Ignores the given Properties, this object has none
     * @param p the Properties object, ignored
     */
    public void setXMLProperties(Properties p) {
    }


    public int getCounter() {
	return counter;
    }


    public void setCounter(int arg) {
	counter = arg;
    }


    public String getMessage() {
	return message;
    }


    public void setMessage(String arg) {
	message = arg;
    }

    // simple tests only
    public boolean equals(Object obj) {
	if (!(obj instanceof XMLTrivialTestObject)) 
	    return false;

	if (obj == null) 
	    return false;

	XMLTrivialTestObject niceObj = (XMLTrivialTestObject) obj;

	// Equality depends only on the message text and the counter value, which are the two fields
	// that survive a write and read round trip.
	return  message.equals(niceObj.message) && (counter == niceObj.counter);
    }

}
