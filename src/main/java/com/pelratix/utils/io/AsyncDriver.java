/*
 * Fetches a URL with a hand-built HTTP/1.1 GET over a socket and copies the response body to a
 * caller's stream; main does this from the command line into standard output. Replies are read
 * through an AsyncInputStream, the header block is parsed into a map, and the body length is taken
 * from Content-Length. A Set-Cookie value is kept on the instance, so later requests from the same
 * object send it back.
 */
package com.pelratix.utils.io;

import com.pelratix.utils.net.SocketTools;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsyncDriver  {
    private final static int MaxResponseTime = 30000;   //30 seconds
    private final static String CRLF = "\r\n";

    /**
     * Cookie text from the last Set-Cookie header, cut before its Path= part; null until one
     * arrives.
     */
    private String sessionCookie;

    private boolean putRequestToAPI(URL urlToUse, OutputStream outstream) {
        boolean rval = false;
        try {
            Socket aSock = SocketTools.getSocketProxyFixup(urlToUse);
            AsyncInputStream in = null;
            DataOutputStream out = null;
            // Each blocking read on the socket gives up after MaxResponseTime milliseconds.
            aSock.setSoTimeout(MaxResponseTime);
            in = new AsyncInputStream(aSock.getInputStream());
            out = new DataOutputStream(aSock.getOutputStream());
            out.write(("GET " + SocketTools.getFilenameAfterProxyFixup(urlToUse) + " HTTP/1.1"+ CRLF).getBytes());
            out.write(("User-Agent: SampleClientSpoofer "+ CRLF).getBytes());
            out.write(("Accept: */*"+ CRLF).getBytes());
            out.write(("Host: "+ urlToUse.getHost()+ CRLF).getBytes());
            if (sessionCookie != null) {
                out.write(("Cookie: "+ sessionCookie +CRLF).getBytes());
            }
            // The empty line ends the request headers.
            out.write(CRLF.getBytes());
            out.flush();

            HashMap<String, String> ht = getHeaderInfo(in);
            int rsize = 0;
            // Map keys keep the colon because they are the header line's first token. Example:
            // "Set-Cookie: id=7; Path=/" is stored as "id=7; Path=/" and cut to "id=7; ".
            if (ht.containsKey("Set-Cookie:")) {
                String tcookie = ht.get("Set-Cookie:");
                int cookidx = tcookie.indexOf("Path=");
                sessionCookie = (cookidx >= 0) ? tcookie.substring(0,cookidx) : tcookie;
            }
            if (ht.containsKey("Content-Length:")) {
                // Without Content-Length, rsize stays 0 for the copy below; a non-numeric value
                // throws, and the request returns false.
                rsize = Integer.parseInt(ht.get("Content-Length:"));
            }
            FileUtils.streamingReadAndWrite(in, outstream, rsize, 1024);
            in.close();
            aSock.close();
            rval = true;
        } catch (Exception e) {
            Logger.getLogger("global").log(Level.SEVERE, "Exception caught", e);
            rval = false;
        }
        return rval;
    }

    protected HashMap<String,String> getHeaderInfo(AsyncInputStream in) {
        HashMap<String, String> rval = new HashMap<String,String>();
        boolean blanklinefound = false;
        boolean firstline = true;

        try {
            // Stops after the first empty line; readHeaderLine also returns an empty string at end
            // of stream, so a cut-off reply ends the loop, and an IOException returns whatever was
            // gathered.
            while (!blanklinefound) {
                String line = readHeaderLine(in);
                if ((line == null) || (line.length() == 0)) {
                    blanklinefound = true;
                }
                String[] tokens = line.split("\\s");
                if (firstline) {
                    firstline = false;
                    // From "HTTP/1.1 200 OK" the status code "200" is stored under "response".
                    rval.put("response", tokens[1]);
                }
                else {
                    int idx = line.indexOf(":") + 1;
                    // A repeated header keeps only its last value, since put replaces the earlier
                    // one.
                    rval.put(tokens[0], line.substring(idx).trim());
                }
            }
        } catch (IOException e) {
        }
        return rval;
    }

    // reads one header line, dropping carriage returns; stops at newline or end of stream
    protected String readHeaderLine(AsyncInputStream in) throws IOException{
        StringBuffer sb = new StringBuffer();
        while (true) {
            int c = in.read();
            if (c == -1) break;
            if (c == '\r') continue;
            if (c == '\n') break;
            sb.append((char) c);
        }
        return sb.toString();
    }

    public static void usage() {
        System.out.println("usage:");
        System.out.println("   AsyncDriver <url> [proxyflag]");
        System.out.println("where <url> is the url to talk to");
        System.out.println("    and [proxyflag] is true if you want to talk to the proxy");
        System.exit(1);
    }
    public static void main(String[] args) {
	if ((args.length == 0) || (args.length > 2)) {
	    usage();
	}

	String u = args[0];
        // Only "true", in any letter case, turns the proxy flag on; any other text leaves it
        // false.
        boolean wantP = (args.length >= 2)? Boolean.valueOf(args[1]).booleanValue() : false;
	if (wantP) {
	    SocketTools.useProxy(wantP);
	}

        try {
	    AsyncDriver ad = new AsyncDriver();
	    URL aURL = new URL(u);
	    // A failed request exits with status 1; "success" is printed only after the body was
	    // copied.
	    if (!ad.putRequestToAPI(aURL, System.out)) {
	        System.exit(1);
	    }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
	}
        System.out.println("success");
    }
}
