/*
 * Connects to port 80 of a host with a non-blocking channel, sends a bare HTTP/1.0 GET for the
 * root path and prints the response to standard output, all on the calling thread. The selector
 * loop ends once a half-second select finds nothing ready.
 */
package com.pelratix.utils.net;

import java.io.IOException;
import java.net.InetSocketAddress;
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

public class ProxyNonBlockingRead {

  final private static boolean wantProxy=false;
  final private static boolean want11=false;
  SocketChannel channel=null;
  Charset charset=Charset.forName("ISO-8859-1");
  CharsetDecoder decoder=charset.newDecoder();
  CharsetEncoder encoder=charset.newEncoder();
  ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
  CharBuffer charBuffer = CharBuffer.allocate(4096);

  /**
   * Static, so it is shared by every instance, and each doit call replaces it.
   */
  static Selector selector;


  public ProxyNonBlockingRead() {

  }
  
  public void doit(String host) {
    
    try
    {
      InetSocketAddress socketAddress=new InetSocketAddress(host,80);
      channel=SocketChannel.open();
      channel.configureBlocking(false);
      channel.connect(socketAddress);
      selector=Selector.open();
      channel.register(selector,SelectionKey.OP_READ|
                                SelectionKey.OP_CONNECT);
      while (selector.select(500)>0)
      {
        Set readyKeys=selector.selectedKeys();
        Iterator readyItor = readyKeys.iterator();
        while(readyItor.hasNext())
        {
          SelectionKey key1 = (SelectionKey)readyItor.next();
          readyItor.remove();
          SocketChannel keyChannel = (SocketChannel)key1.channel();
          if(key1.isConnectable())
          {
            if(keyChannel.isConnectionPending())
            {
              keyChannel.finishConnect();
            }
            key1.interestOps(SelectionKey.OP_READ);
            // An HTTP/1.0 request with no Host header, so the server is expected to close the
            // connection after responding.
            String request="GET / HTTP/1.0\r\n\r\n";
            keyChannel.write(encoder.encode(CharBuffer.wrap(request)));
	    try {Thread.sleep(10);}catch(InterruptedException e) {}
          }
          else if(key1.isReadable())
          { 
            // On end of stream, the channel is closed, but the buffer is still flipped and
            // printed. That prints whatever bytes remain, often nothing.
            if (keyChannel.read(buffer) < 0) keyChannel.close();
            buffer.flip();
            decoder.decode(buffer,charBuffer,false);
            charBuffer.flip();
            System.out.print(charBuffer);
            buffer.clear();
            charBuffer.clear();
          }
          else 
            System.err.println("Ooops "+key1);
       }
      }



    } catch (UnknownHostException e) {
      System.err.println(e);
    } catch (IOException e) {
      System.err.println(e);
   } finally {
      if (channel != null) {
        try {
          channel.close();
          if (selector != null) selector.close();
        } catch (IOException ignored) {}
      }
   }
   // Printed after the finally block, so it appears even when connecting or reading failed.
   System.out.println("done");

 }

 public static void usage()
 {
   System.out.println("usage");
   System.out.println("  java ProxyNonBlockingRead [url]");
   System.out.println(" where url has protocol, host, port and optional file path");
   System.exit(1);
 }

 /**
  * Always fetches the root page of a fixed host. Command-line arguments are not read.
  */
 public static void main(String args[])
 {
   try
   {

     ProxyNonBlockingRead pB = new ProxyNonBlockingRead();
     pB.doit("www.tbaker.example");
   } 
   catch (Exception e) 
   {
     e.printStackTrace();
   }
 }

}
