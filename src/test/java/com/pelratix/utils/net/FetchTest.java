/*
 * Checks the socket-level HTTP clients FetchURL, FetchURLNIO, ProxyNonBlockingRead and
 * AsyncDriver, and SocketTools' proxy rewriting. They run against an AmazonStub started for each
 * test and against single-use loopback ServerSockets that replyOnce feeds with hand-written
 * replies. SocketTools keeps its proxy settings in static state shared by all tests, so setUp
 * switches the proxy off before each one; only the proxy test turns it on.
 */
package com.pelratix.utils.net;

import static com.pelratix.utils.TestSupport.amazonStub;
import static com.pelratix.utils.TestSupport.java;
import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelratix.utils.io.AsyncDriver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import stubs.AmazonStub;

/** the socket-level fetchers against a local HTTP server: the Amazon stand-in */
class FetchTest {
    AmazonStub server;
    String base;

    @BeforeEach
    void setUp() throws Exception {
        server = amazonStub(0);
        base = "http://localhost:" + server.getPort();
        SocketTools.useProxy(false);
    }

    @AfterEach
    void tearDown() throws Exception {
        server.close();
    }

    /**
     * Runs one FetchURL request to the end and returns the bytes it wrote, which the tests compare
     * as the bare body, headers excluded.
     */
    static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new FetchURL(url, false, body).processRequest();
        return body.toByteArray();
    }

    /** answers one request on a loopback port with these pieces of a reply, 300 ms apart
     * @return whether the client then closed the connection within 2 seconds
     */
    static CompletableFuture<Boolean> replyOnce(ServerSocket listener, String... reply) {
        // The future completes false on any socket error, read timeout or interrupt, including
        // accept failing once the test closes the listener.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = listener.accept()) {
                s.setSoTimeout(2000);
                StringBuffer request = new StringBuffer();
                // The end test comes before each read, so the loop stops right after the blank
                // line ending the headers instead of blocking for bytes the client never sends.
                for (int c; !request.toString().endsWith("\r\n\r\n") && (c = s.getInputStream().read()) != -1; ) {
                    request.append((char) c);
                }
                for (int i = 0; i < reply.length; i++) {
                    Thread.sleep(i == 0 ? 0 : 300);
                    s.getOutputStream().write(reply[i].getBytes());
                }
                // True only if the client closed its side: 2 seconds without data throw
                // SocketTimeoutException, an IOException, and any further byte also gives false.
                return s.getInputStream().read() == -1;
            } catch (IOException | InterruptedException e) {
                return false;
            }
        });
    }

    @Test
    void fetchUrlReadsContentLengthAndChunkedBodies() throws Exception {
        byte[] image = fetch(base + "/images/B0000NV001.500.jpg");
        // A JPEG ends with the marker 0xFF 0xD9, so this last byte shows the whole Content-Length
        // body arrived, not a prefix.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD9, image[image.length - 1], "the whole JPEG, to its end marker");
        String xml = new String(fetch(base + "/onca/xml?Keywords=nirvana"));     // sent in chunks of 512
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ItemSearchResponse"), xml);
        assertTrue(xml.endsWith("<Title>Nevermind</Title></ItemAttributes></Item>\n</Items>\n</ItemSearchResponse>\n"), xml);

        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());    // XML, not chunked
        // Content-Length 9 counts <a> (3 bytes), x (1), </a> (4) and the newline (1).
        CompletableFuture<Boolean> closed = replyOnce(listener, "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 9\r\n\r\n<a>x</a>\n");
        assertEquals("<a>x</a>\n", new String(fetch("http://localhost:" + listener.getLocalPort() + "/")));
        // FetchURL must close its socket after the body, or replyOnce's 2-second wait times out
        // and gives false.
        assertTrue(closed.get(), "the socket was closed");
        listener.close();
    }

    @Test
    void asyncDriverReadsTheBody() throws Exception {
        String out = output(() -> AsyncDriver.main(new String[] {base + "/images/B0000NV001.1.jpg"}));
        assertEquals(new String(fetch(base + "/images/B0000NV001.1.jpg")) + "success\n", out);

        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String url = "http://localhost:" + listener.getLocalPort() + "/";
        replyOnce(listener, "HTTP/1.1 200 OK\r\nSet-Cookie: id=42\r\nContent-Length: 3\r\n\r\nok\n");     // a cookie without a Path
        assertEquals("0\nok\nsuccess\n", java(AsyncDriver.class.getName(), url));
        listener.close();       // a failed request fails the program
        // With the listener closed the connection is refused; the output must then start with 1
        // where the good run printed 0, and lack success.
        out = java(AsyncDriver.class.getName(), url);
        assertTrue(out.startsWith("1\n") && !out.contains("success"), out);
    }

    @Test
    void fetchUrlNioPrintsTheReply() throws Exception {
        ServerSocket paused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        replyOnce(paused, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\n", "body\n");
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        FetchURLNIO nio = new FetchURLNIO("http://localhost:" + paused.getLocalPort() + "/", false, new PrintStream(reply, true));
        nio.start();
        nio.join(10000);
        paused.close();
        // FetchURLNIO prints the whole reply, status line and headers included, joining both
        // pieces that replyOnce sent 300 ms apart.
        assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nbody\n", reply.toString());

        ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();  // two at once
        // The stub answers one connection after another, so one of these waits in its backlog;
        // both must still get the same 404 for a path it does not serve.
        FetchURLNIO one = new FetchURLNIO(base + "/none", false, new PrintStream(first, true));
        FetchURLNIO two = new FetchURLNIO(base + "/none", false, new PrintStream(second, true));
        one.start();
        two.start();
        one.join(10000);
        two.join(10000);
        assertEquals("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n", first.toString());
        assertEquals(first.toString(), second.toString());

        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());     // connects, never answers
        FetchURLNIO waiting = new FetchURLNIO("http://localhost:" + silent.getLocalPort() + "/", false, new PrintStream(reply, true));
        waiting.start();
        waiting.join(10000);
        // Nothing ever calls accept, yet the connection completes in the system's backlog, so
        // FetchURLNIO must end by itself within the 10-second join.
        assertFalse(waiting.isAlive(), "gave up waiting");
        silent.close();
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void proxyNonBlockingReadGetsTheReplyOfPort80() throws Exception {
        // Needs port 80 free and, on many systems, the right to bind below 1024; the
        // separate-thread timeout fails a stuck read instead of hanging the run.
        ServerSocket paused = new ServerSocket(80, 1, InetAddress.getLoopbackAddress());   // a reply in two pieces
        replyOnce(paused, "HTTP/1.0 200 OK\r\n\r\n", "body\n");
        String out = output(() -> new ProxyNonBlockingRead().doit("localhost"));
        paused.close();
        // An HTTP/1.0 reply without Content-Length ends only when the connection closes, which
        // replyOnce does after the client closes or its 2-second read times out.
        assertEquals("HTTP/1.0 200 OK\r\n\r\nbody\ndone\n", out);
    }

    @Test
    void proxyFixupsNameTheProxyAndTheWholeUrl() throws Exception {
        SocketTools.setProxyHost("localhost");
        SocketTools.setProxyPort(server.getPort());
        SocketTools.useProxy(true);
        URL url = new URL("http://webservices.amazon.com/onca/xml?Keywords=x");
        // With the proxy on, the request target is the absolute URL with the default port 80
        // written out, and both socket addresses use the proxy's port.
        assertEquals("http://webservices.amazon.com:80/onca/xml?Keywords=x", SocketTools.getFilenameAfterProxyFixup(url));
        assertEquals(server.getPort(), SocketTools.getInetSocketAddress(url).getPort());
        assertEquals(server.getPort(), SocketTools.getSocketProxyFixup(url).getPort());
        SocketTools.useProxy(false);
        assertEquals("/onca/xml?Keywords=x", SocketTools.getFilenameAfterProxyFixup(url));
    }
}
