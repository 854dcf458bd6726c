package com.pelratix.utils.xml;

import java.io.IOException;
import java.util.Properties;

/**
 * An object that writes itself to an XMLOutputStream under its own tag.
 */
public interface XMLOutputSerializable
{

  /**
   * write out object 
   * @param out
   * @throws IOException
   */
  public abstract void writeXMLObject(XMLOutputStream out) throws IOException;
  /**
   * @return the XML tag for the object
   */
  public abstract String getXMLTag();
  public Properties getXMLProperties();

}
