/*
 * Sends a hand-built HTTP/1.1 GET over a plain blocking socket, either directly or through the
 * proxy set in SocketTools, and copies the response body to an output stream. The constructor
 * opens the socket and its streams. processRequest then runs putRequest and getResponse in that
 * order. getResponse first parses the header into fields: content length, chunked flag and cookie.
 * It then picks chunked, length-bounded or read-to-end copying. The socket is closed once the body
 * is copied, so each instance serves a single request.
 */
package com.pelratix.utils.net;

import com.pelratix.utils.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/** the FetchURL class allows you to talk to a web server directly on
 * the socket level.
 */

public class FetchURL {

  private URL theURL;
  private Socket aSock=null;
  private InputStream is=null;
  private OutputStream os=null;
  private HashMap headerHt=null;
  /**
   * Content-Length of the response, left at 0 when the header is absent.
   */
  private int rsize=0;
  /**
   * Set-Cookie value cut before its Path= attribute, for example "id=7; Path=/" gives "id=7; ".
   */
  private String sessionCookie;
  private boolean expectChunks=false;
  private static final String proxyUrl="http://localhost:8000";
  private boolean wantProxy;

  /**
   * Read timeout in milliseconds, applied in putRequest. Setting it after the request is sent does
   * not affect that request.
   */
  private int httpWaitTime=5000;
  private OutputStream outS;


  public static volatile String revision="$Revision: 1.3 $";

  public FetchURL(String target) throws Exception
  {
    this(target,false);

  }

  public FetchURL(String target,boolean wantProxy) throws Exception
  {
    this(target,wantProxy,System.out);

  }

  public FetchURL(String target,boolean wantProxy,OutputStream ps) throws Exception
  {
    theURL = new URL(target);
    outS=ps;
    this.wantProxy=wantProxy;
    // Sets a static flag shared by every SocketTools caller, so the latest constructor decides
    // proxying for later connections too.
    SocketTools.useProxy(wantProxy);
    aSock = SocketTools.getSocketProxyFixup(theURL);
    is = aSock.getInputStream();
    os=aSock.getOutputStream();
  }

  public void processRequest() throws Exception
  {
    putRequest();
    getResponse();
  }

  private void putRequest() throws Exception
  {
    // When proxied, the request line carries the absolute URL from getFilenameAfterProxyFixup,
    // while Host always names the target server.
    String request="GET "+SocketTools.getFilenameAfterProxyFixup(theURL)+" HTTP/1.1\r\n"+
                   "Accept: */*\r\n"+
			       "Accept-Language: en-us\r\n"+
			       "User-Agent: tbaker's wild client spoofer 1.1\r\n"+
			       "Host: "+theURL.getHost()+"\r\n"+
                   "\r\n";
    // The timeout is set before writing so that every read of the response is bounded by it.
    aSock.setSoTimeout(httpWaitTime);
    os.write(request.getBytes());
    os.flush();
   }

  private void getResponse() throws Exception
  {
    getResponseHeader();
    int bufSize;
    try
    {
      bufSize=1024;
      if(expectChunks)
      {
        // Reads the first chunk size as a hex line, for example "1a" gives 26.
        bufSize=getSizeFromHex(is);
        FileUtils.chunkedReadAndWrite(is,outS,bufSize);
      }
      else
      {
        if(rsize>0)
          FileUtils.streamingReadAndWrite(is,outS,rsize,bufSize);
        else
          FileUtils.streamingReadAndWrite(is,outS);
      }      
    }
    catch(SocketTimeoutException ste)
    {
      // a read timeout is taken as the end of the response,
      // the server may keep the connection open
      is.close();
    }
    outS.flush();
    aSock.close();
  }

  private void getResponseHeader()
  {
    try
    {
	headerHt=getHeaderInfo(is);
        // Header keys keep their trailing colon because getHeaderInfo keys each line by its first
        // whitespace-separated token.
        if(headerHt.containsKey("Set-Cookie:"))
        {
          String tcookie=(String)headerHt.get("Set-Cookie:");
          int cookidx=tcookie.indexOf("Path=");
          sessionCookie=(cookidx>=0)? tcookie.substring(0,cookidx):tcookie;
        }
        if(headerHt.containsKey("Content-Length:"))
	  rsize=Integer.parseInt((String)headerHt.get("Content-Length:"));
        // Any Transfer-Encoding header, whatever its value, switches the body read to chunked
        // mode.
        if(headerHt.containsKey("Transfer-Encoding:"))
        {
          expectChunks=true;
        }
    }
    catch(Exception e)
    {
      // Runtime failures such as a short status line or a non-numeric length land here. Fields set
      // before the failure keep their values.
      Logger.getLogger("global").log(Level.SEVERE, "Can't talk to Web Server", e);
    }
  }

  public int getSizeFromHex(InputStream is) throws IOException
  {
    String line = FileUtils.readResponseLine(is);
    Integer i = Integer.valueOf(line,16);
    return i.intValue();
  }

 /**
  * Stores the second token of the status line under "response", for example "HTTP/1.1 200 OK"
  * gives "200". Each later line is keyed by its first token, with the text after the first colon,
  * trimmed, as its value. A repeated header name keeps the last value. Parsing stops at the blank
  * line or end of stream, and an IOException returns what was collected so far.
  */
 protected HashMap getHeaderInfo(InputStream in)
 {
    HashMap rval = new HashMap();
    String line;

    String tokens[];
    int idx;
    boolean blanklinefound=false;
    boolean firstline=true;

    try
    {
      while(!blanklinefound)
      {
        line = FileUtils.readResponseLine(in);
        if(line==null)
          break;
        if(line.length()==0) // blank line
          blanklinefound=true;
        tokens = line.split("\\s");
        if(firstline)
        {
          firstline=false;
          rval.put("response",tokens[1]);
          continue;
        }
        idx=line.indexOf(":")+1;
        rval.put(tokens[0],line.substring(idx).trim());
      }
    }
    catch(IOException e)
    {}  // nop for try block

   return rval;
 }

 public HashMap getHeaders()
 {
   return headerHt;
 }

 public int getHttpWaitTime()
 {
   return httpWaitTime;
 }

 public void setHttpWaitTime(int arg)
 {
   httpWaitTime=arg;
 }


 public static void usage()
 {
   System.out.println("usage:");
   System.out.println("   FetchURL <url> [proxyflag]");
   System.out.println("where <url> is the url to talk to");
   System.out.println("    and [proxyflag] is true if you want to talk to the proxy");
   System.exit(1);
 }

 public static void main(String args[])
 {

   String u;
   boolean wantP;

   // usage exits the process, so the lines below always have at least one argument.
   if((args.length==0)||(args.length>2))
     usage();
   u=args[0];
   // Only a second argument equal to "true", ignoring case, turns on the proxy.
   wantP=(args.length>=2)? Boolean.valueOf(args[1]).booleanValue():false;
   try
   {
     FetchURL f = new FetchURL(u,wantP,System.out);
     f.putRequest();
     f.getResponse();
   }
   catch (Exception e)
   {
     e.printStackTrace();
     System.exit(1);
   }
   System.out.println("success");
 }


}
