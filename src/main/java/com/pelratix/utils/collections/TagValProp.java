/*
 * Holds a tag, its value, optional properties and the TextTree node it belongs to. Instances are
 * built only through the package-private constructors, and afterwards only the properties can be
 * replaced.
 */
package com.pelratix.utils.collections;

import java.util.Properties;

public class TagValProp
{
	private String tag;
  private String value;
  private Properties prop;
  private TextTree myNode;
  
  TagValProp(String t, String v, TextTree m)
  {
    this(t, v, null, m);
  }
  
  TagValProp(String t, String v, Properties p, TextTree m)
  {
    tag = t;
    value = v;
    prop = p;
    myNode = m;
  }
  
  public String getTag()
  {
  	return tag;
  }
  
  public String getValue()
  {
  	return value;
  }
  
  public Properties getProps()
  {
  	return prop;
  }
  
  public TextTree getNode()
	{
  	return myNode;
  }
  
  public void setProperties(Properties p)
  {
    prop = p;
  }
  
  public String toString()
  {
    StringBuffer rb = new StringBuffer();

    rb.append("t: "+tag);
    if (prop != null)	rb.append(" ").append(prop);
    // The node must be non-null here, because it is printed by its hashCode.
    rb.append(" v: "+value+" m:"+myNode.hashCode());
    
    return rb.toString();
  }
}
