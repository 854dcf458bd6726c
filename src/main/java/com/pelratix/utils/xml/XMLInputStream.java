/*
 * Reads objects back from XML text, keeping one character (peekChar) and one token (peekToken) of
 * lookahead. readXMLToken turns characters into start, end, self-closing, processing-instruction,
 * DOCTYPE and text tokens, skipping comments. nextXMLToken hands out the buffered token, reads the
 * next one, and copies the consumed token's raw text into digestBuffer while a digest is active.
 * readObjectWithTag maps each start tag to a class through tagMatcher, builds the value, then
 * requires the matching end tag. readObject delegates to readObjectOverride because the implicit
 * super() is ObjectInputStream's no-arg constructor.
 */
package com.pelratix.utils.xml;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

// null's need to add isNull marker
public class XMLInputStream extends ObjectInputStream
{
  /**
   * Source read one byte at a time by nextChar; each byte becomes one char with no charset
   * decoding.
   */
  protected InputStream inStream;
  /**
   * Maps tag names to classes; readObjectWithTag pushes a scope before each element and pops it
   * afterwards.
   */
  protected XMLTagClassMatcher tagMatcher=new XMLTagClassMatcher();
  /**
   * When true, a tag with no mapped class is read as an XMLUnexpandedObject instead of raising
   * XMLException.
   */
  protected boolean returnUnknownTagsAsXMLUnexpandedObject=false;
  /**
   * Raw source text of the start token most recently consumed by readObjectWithTag.
   */
  StringBuffer rawStartToken;
  /**
   * Non-null only between rememberForDigest and endDigest; collects the raw text of every token
   * consumed in that span.
   */
  protected ByteArrayOutputStream digestBuffer=null;
  
  /**
   * Lets the first killWhiteSpace drop the initial placeholder peekChar of 0 instead of recording
   * it as white space.
   */
  protected boolean firstCharThisStream=true;
  /**
   * Next token not yet consumed; null means the input is exhausted.
   */
  protected XMLToken peekToken=null;
  /**
   * Starts at 0, which counts as white space, so the first killWhiteSpace reads past it; 0xffff
   * marks end of stream.
   */
  protected char peekChar=0;
  /**
   * Raw source text of peekToken, rebuilt on every readXMLToken call.
   */
  StringBuffer rawPeekToken=new StringBuffer(XMLConstants.TokenDefaultLength);
  
  public XMLInputStream (InputStream is) throws IOException
  {
    if (is==null)
    {
      throw new IllegalArgumentException("PIB, XMLInput input stream is null, bad bad");
    }
    inStream=is;
    // Primes the token lookahead so peekXMLToken works at once; an empty stream leaves peekToken
    // null.
    peekToken=readXMLToken();
  }




  @Override
  protected synchronized Object readObjectOverride() throws OptionalDataException, IOException, ClassNotFoundException
  {
    // Elements mapped to an array class arrive as an Object[] of XMLElementHolder, which the code
    // below unwraps into a plain array.
    XMLElementHolder holder=readObjectWithTag();
    if (holder==null)
      throw new EOFException();
    Object o=holder.getValue();
    if (o instanceof Object[])
    {
      Object[] oo=(Object[])o;
      if (oo.length==0)
      {
        // An array element with no children reads back as null, not as an empty array.
        return null;
      }
      else
      {
        // Element type is the first value's runtime class, dropped to null if any non-null value
        // differs: Integer 1 and Integer 2 give Integer[], Integer 1 and "a" give Object[]. A null
        // first value always gives Object[].
        Class c=(((XMLElementHolder)oo[0]).getValue()==null) ? null : ((XMLElementHolder)oo[0]).getValue().getClass();
        for (int i=0; i<oo.length; i++)
        {
          if (((XMLElementHolder)oo[i]).getValue()!=null && c!=((XMLElementHolder)oo[i]).getValue().getClass())
            c=null;
        }
        Object[] array;
        if (c!=null)
          array=(Object[])Array.newInstance(c, oo.length);
        else
          array=new Object[oo.length];
        for (int i=0; i<array.length; i++)
        {
          array[i]=((XMLElementHolder)oo[i]).getValue();
        }
        return array;
      }
        
    }
    else
      return o;
    
  }

  public synchronized void associateTagToClass (String tag, Object exampleObject)
  {
    tagMatcher.associateTagToClass(tag, exampleObject);
  }


  public synchronized void associateTagToClass (Object exampleObject)
  {
    tagMatcher.associateTagToClass(exampleObject);
  }
  


  public void returnUnknownTagsAsXMLUnexpandedObject (boolean b)
  {
    returnUnknownTagsAsXMLUnexpandedObject=b;
  }


  /**
   * Only these wrapper types and String are parsed from the element's text body.
   */
  protected boolean simpleObject (Class cl)
  {
   if (cl==Byte.class)
    return true;
   if (cl==Short.class)
     return true;
   if (cl==Integer.class)
     return true;
   if (cl==Long.class)
     return true;
   if (cl==Float.class)
     return true;
   if (cl==Double.class)
     return true;
   if (cl==Boolean.class)
     return true;
   if (cl==String.class)
     return true;
   else
     return false;
  }


  public synchronized XMLElementHolder readObjectWithTag() throws OptionalDataException, IOException, ClassNotFoundException
  {
    return readObjectWithTag(false);
  }
  
  /**
   * With forceAsStringData every tag is read as String, whatever class it maps to;
   * readObjectBodyAsProperties relies on this.
   */
  public synchronized XMLElementHolder readObjectWithTag(boolean forceAsStringData) throws OptionalDataException, IOException, ClassNotFoundException  
  {
    try
    {
      // The finally block pops this scope, so pushes and pops stay balanced on early returns and
      // exceptions.
      tagMatcher.push();
      XMLToken startToken;
      try
      {
        // Captured before nextXMLToken, because consuming a token makes readXMLToken replace
        // rawPeekToken.
        rawStartToken=rawPeekToken;
        startToken=nextXMLToken();
        // Processing instructions and DOCTYPE declarations before an element are skipped.
        while ((startToken.getType()==XMLToken.Types.XMLPI) || (startToken.getType()==XMLToken.Types.DOCTYPE))
        {
          rawStartToken=rawPeekToken;
          startToken=nextXMLToken();
        }
        
      }
      catch (EOFException e)
      {
        // End of input before a start tag yields null, which readObjectOverride turns into
        // EOFException.
        return null;
      }
      
      assert startToken.getType()==XMLToken.Types.SINGLEPARTTAG || startToken.getType()==XMLToken.Types.STARTTAG :"readObjWiTag not applicable type";
      if (startToken.getType()!=XMLToken.Types.SINGLEPARTTAG && startToken.getType()!=XMLToken.Types.STARTTAG)
        throw new XMLException("XMLInputStream - looking for start tag, found "+startToken);
      Class cl=null;
      
      if (forceAsStringData==true)
      {
        cl=String.class;
      }
      else
      {
        cl=tagMatcher.lookUpClassFromTag(startToken.getVal());
      }
      Object theObject=null;
      if (cl==null)
      {
        if (returnUnknownTagsAsXMLUnexpandedObject==false)
          throw new XMLException("Could not find tag = "+startToken.getVal()+" in tagMatch table");
        
        cl=(new XMLUnexpandedObject()).getClass();
      }
      // A self-closing tag with ISNULL="TRUE" yields a holder with a null value; it returns before
      // the end-tag check because such a tag has no end tag.
      if (startToken.getType()==XMLToken.Types.SINGLEPARTTAG)
      {
        if (startToken.getProperties()!=null)
        {
          String s=startToken.getProperties().getProperty("ISNULL");
          if ("TRUE".equals(s))
            return new XMLElementHolder(startToken.getVal(), null);
        }
      }
      // Array classes read each child as its own tagged element, so the value is an
      // XMLElementHolder[].
      if (cl.isArray())
      {
        try
        {
          theObject=readObjectBody();
        }
        catch (ClassNotFoundException e)
        {
          throw new XMLException("XML Error class not found "+cl.getName(),e);
        }
      }
      else if (simpleObject(cl))
      {
        // An empty element gives "", so numeric types throw NumberFormatException from valueOf.
        String sVal=readObjectBodyAsCData();
  
        if (cl==String.class)
          theObject=sVal;
        else if (cl==Byte.class)
          theObject=Byte.valueOf(sVal);
        else if (cl==Short.class)
          theObject=Short.valueOf(sVal);
        else if (cl==Integer.class)
          theObject=Integer.valueOf(sVal);
        else if (cl==long.class)
          theObject=Long.valueOf(sVal);
        else if (cl==Long.class)
          theObject=Long.valueOf(sVal);
        else if (cl==Character.class)
        {
          theObject=Character.valueOf(sVal.charAt(0));
        }
        else if (cl==Float.class)
          theObject=Float.valueOf(sVal).floatValue();
        else if (cl==Double.class)
          theObject=Double.valueOf(sVal).doubleValue();
        else if (cl==Boolean.class)
          theObject=Boolean.valueOf(sVal);
        else
          throw new XMLException("invalid class somehow mapped to primitive "+cl.getName());
  
      }
      else if (cl.isEnum()==true)
      {
        // Constants are matched by toString; no match leaves the value null.
        String eVal=readObjectBodyAsCData();
        Object[] ecs=cl.getEnumConstants();
        for (Object e : ecs)
        {
          if (e.toString().equals(eVal))
            theObject=e;
        }
      }
      else
      {
        try
        {
          // Needs an accessible no-arg constructor; its failures become XMLException in the catch
          // blocks below.
          theObject=cl.newInstance();
          if (theObject instanceof XMLInputOutputSerializable)
          {
            if (theObject instanceof XMLUnexpandedObject)
            {
              ((XMLUnexpandedObject)theObject).setStartToken(startToken);
            }
            XMLInputOutputSerializable xo=(XMLInputOutputSerializable)theObject;
            Properties prop=startToken.getProperties();
            if (prop!=null)
            {
              xo.setXMLProperties(prop);
            }
            // A self-closing tag has no body and no end tag, so the object is returned once its
            // attributes are set.
            if (startToken.getType()==XMLToken.Types.SINGLEPARTTAG)
            {
              return new XMLElementHolder(startToken.getVal(), theObject);
            }
            else
            {
              // The object reads its own children from this stream and must stop before its end
              // tag, which is consumed below.
              xo.readXMLObject(this);
            }
          }
          else if (theObject instanceof Properties)
          {
  
            // The instance from newInstance is replaced by a Properties built from the child
            // elements.
            theObject=readObjectBodyAsProperties();
          }
          else
            throw new XMLException("XML error only XMLSerializable object supported at this time");
          
        }
        catch (ClassNotFoundException e)
        {
          throw new XMLException("XML Error class not found "+cl.getName(),e);
        }
        
      }
  
      XMLToken endToken=nextXMLToken();
      if (endToken.getType()!=XMLToken.Types.ENDTAG)
        throw new XMLException("XMLInputStream - missing end - found "+endToken+" should be endTag for "+startToken);
      
      // Names must match: <a>5</b> throws even though both tags are well formed.
      if (endToken.getVal().equals(startToken.getVal())==false)
        throw new XMLException("XMLInputStream - missing end - found "+endToken+" should be endTag for "+startToken);
        
      return new XMLElementHolder(startToken.getVal(), theObject);
    }
    catch (InstantiationException e)
    {
      throw new XMLException("XMLInputStream - InstantiationException",e);
    }
    catch (IllegalAccessException e)
    {
      throw new XMLException("XMLInputStream - IllegalAccessException",e);
    }
    catch (IOException e)
    {
      throw e;
    }
    finally
    {
      tagMatcher.pop();
    }
  }



  /**
   * Reads child elements until the lookahead is an end tag, which it leaves for the caller; an
   * empty body gives an empty array.
   */
  public synchronized XMLElementHolder[] readObjectBody() throws  IOException, ClassNotFoundException
  {
    ArrayList<XMLElementHolder> al=new ArrayList<XMLElementHolder>();
    while (true)
    {
      XMLToken xt=peekXMLToken();
      if (xt==null)
        throw new XMLException("XMLInputStream - readObjectBody illegal end of stream");
      
      switch(xt.getType())
      {

      case ENDTAG:
        // The end tag stays unconsumed so readObjectWithTag can check it against its start tag.
        return al.toArray(new XMLElementHolder[0]);
      default:

        al.add(readObjectWithTag());
        break;
      }
    }
  }

  /**
   * Each child becomes one property named by its tag: <p><host>x</host></p> gives host=x. A
   * repeated tag overwrites the earlier value.
   */
  public synchronized Properties readObjectBodyAsProperties() throws  IOException, ClassNotFoundException
  {
    
    ArrayList<XMLElementHolder> al=new ArrayList<XMLElementHolder>();
    while (true)
    {
      XMLToken xt=peekXMLToken();
      if (xt==null)
        throw new XMLException("XMLInputStream - readObjectBody illegal end of stream");
      
      switch(xt.getType())
      {

      case ENDTAG:
        Properties prop=new Properties();
        Iterator it=al.iterator();
        while (it.hasNext())
        {
          XMLElementHolder xh=(XMLElementHolder)it.next();
          prop.setProperty(xh.getTag(), (String) xh.getValue());
        }
        return prop;
      default:
        // Children are forced to String so any tag name can serve as a key, mapped or not.
        al.add(readObjectWithTag(true));
        break;
      }
    }
  }

  public synchronized String readObjectBodyAsCData () throws IOException
  {
    // An element with no body returns "" and leaves the end tag for the caller.
    if (peekXMLToken()!=null && peekXMLToken().getType()==XMLToken.Types.ENDTAG)
      return "";
    XMLToken xt=nextXMLToken();
    if (xt==null)
      throw new XMLException("Illegal end of stream");
    
    // CDATA sections also arrive as NONTAGBODY tokens, so they are accepted here.
    if (xt.getType()!=XMLToken.Types.NONTAGBODY)
      throw new XMLException("Looking for CData but found a body tag = "+xt);
    return xt.getVal();
  }
  
  /**
   * Only one digest may run at a time; a second call before endDigest throws.
   */
  public synchronized void rememberForDigest()
  {
    if (digestBuffer!=null)
    {
      throw new IllegalStateException("Only one digest at a time");
    }
    digestBuffer=new ByteArrayOutputStream();
  }
  
  /**
   * Returns the raw bytes of all tokens consumed since rememberForDigest, or null if no digest was
   * started, and ends the digest.
   */
  public synchronized byte[] endDigest()
  {
    if (digestBuffer==null)
      return null;
    else
    {
      byte[] buf=digestBuffer.toByteArray();
      digestBuffer=null;
      return buf;
    }
  }

  XMLToken peekXMLToken()
  {
    return peekToken;
  }

  XMLToken nextXMLToken() throws IOException
  {
    if (peekToken==null)
      throw new EOFException();
    if (digestBuffer!=null && rawPeekToken!=null)
    {
      if (rawPeekToken.length()>0)
      {
        // Bytes come from the platform default charset.
        digestBuffer.write(rawPeekToken.toString().getBytes());
      }
    }
    XMLToken tmp=peekToken;
    // readXMLToken overwrites rawPeekToken, so the raw text is copied before this call.
    peekToken=readXMLToken();
    return tmp;
  }
  /**
   * Every consumed character, leading white space included, is appended to rawPeekToken so a
   * digest reproduces the source.
   */
  protected XMLToken readXMLToken() throws IOException
  {
    rawPeekToken=new StringBuffer(XMLConstants.TokenDefaultLength);
    rawPeekToken.append(killWhiteSpace());
    if (peekEOF())
    {
      return null;
    }
    if (peekChar=='<')
    {
      XMLToken.Types tagType=XMLToken.Types.STARTTAG;//unless found otherwise
      rawPeekToken.append(nextChar());
      rawPeekToken.append(killWhiteSpace());
      
      if (peekChar=='/')
      {
        tagType=XMLToken.Types.ENDTAG;
        rawPeekToken.append(nextChar());
        rawPeekToken.append(killWhiteSpace());
      }
      else if (peekChar=='?')
      {
        tagType=XMLToken.Types.XMLPI;
        rawPeekToken.append(nextChar());
      }
      else if (peekChar=='!')
      {
        rawPeekToken.append(nextChar());
        // "<!--" starts a comment that is skipped entirely; the token after it is returned
        // instead.
        if (peekChar=='-')
        {
          rawPeekToken.append(nextChar());
          if (peekChar=='-')
          {
            rawPeekToken.append(nextChar());
            tagType=XMLToken.Types.COMMENT;
            return eatCommentGetNextXMLToken();
          }
        }
        else if (peekChar=='D')
        {
          // DOCTYPE content is consumed up to, not including, the '>', which the common check
          // further down consumes.
          if (!matchReadingChars("DOCTYPE"))
            throw new XMLException("XMLInputStream <!D with unknown keyword");
          while (!peekEOF())
          {
            if (peekChar=='>')
              break;
            char c=nextChar();
            rawPeekToken.append(c);
            if (peekChar=='>')
              break;
          }
          tagType=XMLToken.Types.DOCTYPE;
        }
        else
        {
          // Any other "<!" is tried as a CDATA section.
          return seachForCdata();
        }
      }
      // A tag name runs until white space, '=', '/', '>' or end of stream.
      String tagName=getTagNameBlock();
      rawPeekToken.append(tagName);
      Properties prop=null;
      rawPeekToken.append(killWhiteSpace());
      if (tagType==XMLToken.Types.STARTTAG)
      {
        // Attribute parsing: a name without '=' gets "", so <a x="1" y> gives x=1 and y="".
        while ((peekChar!='>') && (peekChar!='/') &&  (!peekEOF()))
        {
          
          
          if (prop==null)
            prop=new Properties();
          rawPeekToken.append(killWhiteSpace());
          String pname=getTagNameBlock();
          rawPeekToken.append(pname);
          String pval="";
          rawPeekToken.append(killWhiteSpace());
          if (peekChar=='=')
          {
  
            rawPeekToken.append(nextChar());
  
            pval=quotedBlock();
          }
  
          prop.setProperty(pname, pval);
          rawPeekToken.append(killWhiteSpace());
        }
      }
      else if (tagType==XMLToken.Types.XMLPI)
      {
        // Processing-instruction content is kept only as raw text, not as properties; the trailing
        // '>' is checked below.
        while (peekChar!='?')
        {
          if (peekEOF())
            throw new XMLException("XMLInputStream EOF looking to close processing instruction");
          rawPeekToken.append(nextChar());
        }
        rawPeekToken.append(nextChar());//waste the ?
      }
      // A '/' before '>' marks a self-closing tag, allowed only on start tags.
      if (peekChar=='/')
      {
        if (tagType!=XMLToken.Types.STARTTAG)
          throw new XMLException("XMLInputStream invalid XML Format end tag ends with /");
        rawPeekToken.append(nextChar());
        tagType=XMLToken.Types.SINGLEPARTTAG;
      }
      if (peekChar!='>')
        throw new XMLException("XMLInputStream invalid XML Format tag doesnt end with > ");
      rawPeekToken.append(nextChar());
      return new XMLToken(tagType, tagName, prop);
    }
    else
    {
      // Text runs to the next '<'. "#x" plus exactly four hex digits becomes one character:
      // "#x0041" gives 'A'; a '#' not followed by 'x' stays '#'.
      StringBuffer sb=new StringBuffer();
      while(!peekEOF())
      {
        if (peekChar=='<')
          break;
        char ch;
        if (peekChar=='#')
        {//  #x235
          ch=nextChar();
          if (peekChar=='x')
          {
            ch=nextChar();
            String hexString=""+nextChar()+nextChar()+nextChar()+nextChar();
            rawPeekToken.append("#x"+hexString);
            ch=(char) Integer.parseInt(hexString, 16);
          }
          else
          {
            rawPeekToken.append("#");
          }
        }
        else
        {
          ch=nextChar();
          rawPeekToken.append(ch);
        }
        
        sb.append(ch);

      }
      // Surrounding white space is trimmed, so "  5 " reads as "5".
      return new XMLToken(XMLToken.Types.NONTAGBODY, sb.toString().trim(), null);
    }
  }


  /**
   * Collects text after "<![CDATA[" up to "]]>": <![CDATA[a]b]]> gives "a]b", since the stray ']'
   * resets the count and the trailing "]]" is cut off. If "[CDATA[" does not match, an empty text
   * token is returned.
   */
  private XMLToken seachForCdata() throws IOException
  {
    StringBuffer sb=new StringBuffer();
    if (matchReadingChars("[CDATA["))
    {
      boolean gotOne=false;
      boolean gotTwo=false;
      boolean gotClose=false;
      while (!peekEOF() && (!gotClose))
      {
        char c=nextChar();
        rawPeekToken.append(c);
        sb.append(c);
        if (c==']')
        {
          if (!gotOne)
          {
            gotOne=true;
          }
          else
            gotTwo=true;
        }
        else
          gotOne=gotTwo=false;
        if(peekChar=='>' && gotTwo)
        {
          gotClose=true;
          c=nextChar();
          rawPeekToken.append(c);
        }
      }
      if (peekEOF())
      {
        throw new XMLException("XMLInputStream EOF looking to close CDATA");
      }
      sb.setLength(sb.length()-2); // the closing ]]
    }
    return new XMLToken(XMLToken.Types.NONTAGBODY, sb.toString().trim(), null);
  }


  /**
   * Characters are consumed as they match; on a mismatch those already matched stay consumed.
   */
  private boolean matchReadingChars(String target) throws IOException
  {
    if (target==null)
      return false;
    for (int i=0; i<(target.length()); i++)
    {
      char c=target.charAt(i);
      if (c!=peekChar)
        return false;
      rawPeekToken.append(nextChar());
    }
    return true;
  }


  /**
   * Scans for "-->", then reads the token after the comment; end of stream inside the comment or
   * right after it yields null.
   */
  protected XMLToken eatCommentGetNextXMLToken() throws IOException
  {
    boolean gotIt=false;
    do 
    {
      if (peekEOF())
        break;
      rawPeekToken.append(nextChar());
      if (peekChar=='-')
      {
        rawPeekToken.append(nextChar());
        if (peekChar=='-')
        {

          rawPeekToken.append(nextChar());
          if (peekChar=='>')
          {
            rawPeekToken.append(nextChar());
            gotIt=true;
          }
        }
      }
    }
    while (!peekEOF() && !gotIt);
    if (peekEOF())
      return null;
    return readXMLToken();
  }

  /**
   * Returns the current lookahead and reads the next byte; read() returning -1 casts to char
   * 0xffff, the end marker peekEOF tests.
   */
  protected char nextChar() throws IOException
  {
    char p=peekChar;
    if (p>=0)
    {
      int intChar=inStream.read();
      peekChar=(char)intChar;
    }
    return p;
  }

  protected boolean peekIsWhite()
  {
    if (peekEOF())
      return false;
    // Every character at or below the space character, control characters included, counts as
    // white space.
    return (int) peekChar<=' ';
  }

  protected boolean peekEOF()
  {
    return (int)peekChar==0xffff;
  }

  /**
   * Returns the skipped white space so callers can keep it in the raw token text.
   */
  StringBuffer killWhiteSpace() throws IOException
  {
    StringBuffer  lastKilledWhiteSpace=new StringBuffer(100);
    while (!peekEOF() && peekIsWhite())
    {
      if (firstCharThisStream==true)
        firstCharThisStream=false;
      else
        lastKilledWhiteSpace.append(peekChar);
      nextChar();
    }
    return lastKilledWhiteSpace;
  }

  protected String getTagNameBlock() throws IOException
  {
    StringBuffer sb=new StringBuffer();
    while (!peekEOF() && !peekIsWhite() && peekChar!='=' && peekChar!='/' && peekChar!='>')
    {
      sb.append(nextChar());
    }
    return new String(sb);
  }

  /**
   * Reads a single- or double-quoted value; backslash-r, -n and -t become control characters and
   * any other escaped character is kept literally, so \" yields a quote without ending the value.
   * Unquoted values are read like tag names.
   */
  protected String quotedBlock() throws IOException
  {
    if (peekChar==("'").charAt(0) || peekChar=='\"')
    {
      StringBuffer sb=new StringBuffer();
      int quoteChar=nextChar();
      rawPeekToken.append((char)quoteChar);
      while (this.peekChar!=quoteChar)
      {
        if (this.peekChar=='\\')
        {
          rawPeekToken.append(nextChar());
          if (this.peekChar=='r')
            this.peekChar='\r';
          if (this.peekChar=='n')
            this.peekChar='\n';
          if (this.peekChar=='t')
            this.peekChar='\t';
        }
        if (peekEOF())
          throw new XMLException("ILLEGAL XML Input Stream - unterminated quote");
        char c = nextChar();
        rawPeekToken.append(c);
        sb.append(c);
      }
      char c=nextChar();
      rawPeekToken.append(c);
      return new String(sb);
    }
    else
    {
      String tnb=getTagNameBlock();
      rawPeekToken.append(tnb);
      return tnb;
    }
  }


  @Override
  public void close() throws IOException
  {
    // Closes the wrapped stream directly.
    inStream.close();
  }


}
