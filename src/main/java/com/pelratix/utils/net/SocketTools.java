/*
 * Static helpers that decide where a request goes and what target path it sends, switching to a
 * configurable proxy host and port when the process-wide useProxy flag is set. getSocketProxyFixup
 * and getInetSocketAddress return a blocking socket or a socket address for either the proxy or
 * the URL's own host. getFilenameAfterProxyFixup returns the absolute URL when proxied and only
 * the path otherwise. All settings are static and shared by every caller in the JVM.
 */
package com.pelratix.utils.net;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/** this class provide some general utilities to get around 
 * the more annoying characteristics of sockets and URLs
 */

public abstract class SocketTools {

  private static boolean useProxy=false;
  private static String proxyHoststr="localhost";
  private static int    proxyPort=8000;

  public static Socket getSocketProxyFixup(URL url) throws Exception
  {
    Socket aSock=null;
    try
    {
      if(useProxy)
      {
        String proxURLstr="http://"+proxyHoststr+":"+proxyPort;
        // The proxy URL replaces the target, so the socket goes to proxyHoststr on proxyPort.
        url=new URL(proxURLstr); 
      }
      aSock=getSocketForUrl(url);
    }
    catch(ConnectException ce)
    {
      Logger.getLogger("global").log(Level.SEVERE, "SocketTools:can't talk to socket  ", ce);
      // Logs and rethrows the same exception, so callers still receive the ConnectException.
      throw ce;
    }
    catch (Exception e)
    {
      Logger.getLogger("global").log(Level.SEVERE, "SocketTools:getSocketProxyFixup  ", e);
      throw e;
    }
    return aSock;    
  }

  public static String getFilenameAfterProxyFixup(URL url)
  {
    String urlFile="";

    try
    {
      urlFile=url.getFile();
      if(urlFile==null || urlFile.equals(""))
         urlFile="/";
      if(useProxy)
      {
        // if the url has no port, assume 80
	int hostport=url.getPort();
	if(hostport==-1)
	  hostport=80;
        urlFile=url.getProtocol()+
	        "://"+
                url.getHost()+
	        ":"+
	        hostport+
	        urlFile;
      }
    
    }
    catch(Exception e) 
    {
      // On failure, the method returns whatever urlFile held when the exception was thrown.
      Logger.getLogger("global").log(Level.SEVERE, "PhHm:ssf caught ", e);
    }
    return urlFile;
  }


  public static Socket getSocketForUrl(URL arg) throws IOException
  {
    String host=arg.getHost();
    int port=arg.getPort();
    // getPort returns -1 when the URL names no port.
    if(port < 0 )
      port=80; // assume this is the default
    Logger.getLogger("global").log(Level.FINEST, "opening socket= "+arg+" to "+ host+":"+ port);
    return new Socket(host,port);
  }

  public static InetSocketAddress getInetSocketAddress(URL u)
  {
    URL ua=u;
    try {
	  if(useProxy)
	  {
	    String proxURLstr="http://"+proxyHoststr+":"+proxyPort;
	    ua=new URL(proxURLstr); 
	  }
	} 
	catch (MalformedURLException e) {
	  // If the proxy URL is malformed, ua stays the target URL, so the address points at the
	  // target directly.
	  Logger.getLogger("global").log(Level.SEVERE, "PIB:bad proxy host url ", e);
	} 


    String host=ua.getHost();
    int port=ua.getPort();
    if(port < 0 )
      port=80; // assume this is the default
    return new InetSocketAddress(host,port);
  }

  static public String getProxyHost()
  {
    return proxyHoststr;
  }

  static public int getProxyPort()
  {
    return proxyPort;
  }

  static public void setProxyHost(String arg)
  {
    proxyHoststr=arg;
  }

  static public void setProxyPort(int arg)
  {
    proxyPort=arg;
  }

  public static String safeUrlEncoding(String in)
  {

    // Replaces each space with '+' and copies every other char unchanged, for example "a b"
    // becomes "a+b".
    StringBuffer rval=new StringBuffer(in.length());
    char c;
    for(int i=0; i < in.length(); i++)
    {
      c=in.charAt(i);
      if(c==' ')
        c='+';
      rval.append(c);
    }
    return rval.toString();
  }

  /**
   * Affects every later connection made through these helpers, whoever calls them.
   */
  public static void useProxy(boolean arg)
  {
    useProxy=arg;
  }
 

}
