/*
 * Fetches a URL with a non-blocking SocketChannel and a Selector on its own thread, printing the
 * raw response, headers included, to a PrintStream. The constructor opens the channel, starts the
 * connect and registers for connect and read, so run only drives the selector. Connect readiness
 * finishes the connection and sends the GET. Read readiness decodes the bytes as ISO-8859-1 and
 * prints them. The loop ends when a one-second select finds nothing ready, except that before the
 * first read it allows up to five more empty passes.
 */
package com.pelratix.utils.net;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fetches a URL with non blocking i/o on its own thread.
 */
public class FetchURLNIO extends Thread 
{

  private URL theURL;
  private SocketChannel channel=null,knownChannel=null;
  private Charset charset=Charset.forName("ISO-8859-1");
  private CharsetDecoder decoder=charset.newDecoder();
  private CharsetEncoder encoder=charset.newEncoder();
  /**
   * Each read takes at most 4096 bytes. The char buffer has the same size and ISO-8859-1 maps one
   * byte to one char, so a decode always fits.
   */
  private ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
  private CharBuffer charBuffer = CharBuffer.allocate(4096);

  private static final String proxyUrl="http://localhost:8000";
  private boolean wantProxy;
  private PrintStream outPS;
  private Selector selector;


  public FetchURLNIO(String target) throws MalformedURLException 
  {
    this(target,false);
  }
  
  public FetchURLNIO(String target,boolean wantProxy) throws MalformedURLException 
  {
    this(target,wantProxy,System.out);
  }

  public FetchURLNIO(String target,boolean wantProxy,PrintStream ps) throws MalformedURLException 
  {
    theURL = new URL(target);
    outPS=ps;
    this.wantProxy=wantProxy;
    // Sets the static SocketTools flag, so it also affects other fetchers in the same JVM.
    SocketTools.useProxy(wantProxy);
    // On any setup failure, setup logs the error and exits the whole JVM.
    setup();
  }

  private void setup() 
  {
    try
    {
      InetSocketAddress socketAddress=SocketTools.getInetSocketAddress(theURL);
      channel=SocketChannel.open();
      knownChannel=channel;
      channel.configureBlocking(false);
      channel.connect(socketAddress);
      selector=Selector.open();
      channel.register(selector,SelectionKey.OP_READ|
                                SelectionKey.OP_CONNECT);
    }
    catch(Exception e)
    {
      Logger.getLogger("global").log(Level.SEVERE, "setup faild, caught ",e);
      System.exit(1);
    }

  }

  public void run()
  {
    boolean bugNoFirstResponse=true;
    int bugLoopCount=0;

    try
    {
      // An empty select ends the loop once data has arrived. Before that, bugLoopCount allows five
      // extra one-second waits, which is about six seconds in all for a slow first response.
      while (selector.select(1000)>0 || (bugNoFirstResponse && bugLoopCount++ < 5))
      {
        Set readyKeys=selector.selectedKeys();
        Iterator readyItor = readyKeys.iterator();
        while(readyItor.hasNext())
        {
          SelectionKey key = (SelectionKey)readyItor.next();
          // Removing the key from the selected set keeps it from being handled again on the next
          // select.
          readyItor.remove();
          SocketChannel keyChannel = (SocketChannel)key.channel();
          if(key.isConnectable())
          {
            if(keyChannel.isConnectionPending())
            {
              keyChannel.finishConnect();
            }
            // Interest is narrowed to reads once connected, so connect readiness is not reported
            // again.
            key.interestOps(SelectionKey.OP_READ);
              String request="GET "+SocketTools.getFilenameAfterProxyFixup(theURL)+" HTTP/1.1\r\n"+
                             "Accept: */*\r\n"+
			     "Accept-Language: en-us\r\n"+
			     "User-Agent: tbaker's wild client spoofer 1.0\r\n"+
			     "Host: "+theURL.getHost()+"\r\n"+
                             "\r\n";
            keyChannel.write(encoder.encode(CharBuffer.wrap(request)));
          }
          else if(key.isReadable())
          { 
            bugNoFirstResponse=false;
            long nread=keyChannel.read(buffer);
            if(nread>0)
            {
              buffer.flip();
              // Passing false for end of input lets the decoder keep an incomplete input sequence
              // for the next call.
              decoder.decode(buffer,charBuffer,false);
              charBuffer.flip();
              outPS.print(charBuffer);
              buffer.clear();
              charBuffer.clear();
            }
            else if(nread==0)
            {

             outPS.println("read zero");
             outPS.flush();
            }
            else
            {
             // A read of -1 means the server closed the stream. Closing the channel cancels its
             // key, so later selects return 0 and the loop ends.
             keyChannel.close();
            }
          }
          else 
          {
             Logger.getLogger("global").log(Level.SEVERE, "opps  "+key);
          }
       }
      }
      outPS.flush();

    } catch (UnknownHostException e) {
       Logger.getLogger("global").log(Level.SEVERE, "unknown host  ",e);
    } catch (IOException e) {
      Logger.getLogger("global").log(Level.SEVERE, "IO exception",e);
    } finally {
      // The channel and selector are closed whether run ends normally or by exception.
      if (channel != null) {
        try {
          channel.close();
          selector.close();
        } catch (IOException ignored) {}
      }
    }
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

   if((args.length==0)||(args.length>2))
     usage();
   u=args[0];
   wantP=(args.length>=2)? Boolean.valueOf(args[1]).booleanValue():false;
   try
   {
     FetchURLNIO f = new FetchURLNIO(u,wantP,System.out);
     f.start();
     // Prints one dot. main then prints "success" without waiting for the fetch thread, and that
     // non-daemon thread keeps the JVM alive until run returns.
     for(int i=0;i<1;i++)  // print a dot while the fetch thread starts
       System.out.print(".");
   }
   catch (Exception e)
   {
     e.printStackTrace();
     System.exit(1);
   }
   System.out.println("success");
 }


}
