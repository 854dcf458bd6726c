package com.pelratix.utils.net;

import static com.pelratix.utils.TestSupport.amazonStub;
import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelratix.utils.io.AsyncDriver;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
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

    static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new FetchURL(url, false, body).processRequest();
        return body.toByteArray();
    }

    @Test
    void fetchUrlReadsContentLengthAndChunkedBodies() throws Exception {
        byte[] image = fetch(base + "/images/B0000NV001.500.jpg");
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD9, image[image.length - 1], "the whole JPEG, to its end marker");
        String xml = new String(fetch(base + "/onca/xml?Keywords=nirvana"));     // sent in chunks of 512
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ItemSearchResponse"), xml);
        assertTrue(xml.endsWith("<Title>Nevermind</Title></ItemAttributes></Item>\n</Items>\n</ItemSearchResponse>\n"), xml);
    }

    @Test
    void asyncDriverReadsTheBody() throws Exception {
        String out = output(() -> AsyncDriver.main(new String[] {base + "/images/B0000NV001.1.jpg"}));
        assertEquals(new String(fetch(base + "/images/B0000NV001.1.jpg")) + "success\n", out);
    }

    @Test
    void fetchUrlNioPrintsTheReply() throws Exception {
        ServerSocket paused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = paused.accept()) {
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\n".getBytes());
                Thread.sleep(300);
                s.getOutputStream().write("body\n".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        FetchURLNIO nio = new FetchURLNIO("http://localhost:" + paused.getLocalPort() + "/", false, new PrintStream(reply, true));
        nio.start();
        nio.join(10000);
        paused.close();
        assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nbody\n", reply.toString());
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void proxyNonBlockingReadGetsTheReplyOfPort80() throws Exception {
        AmazonStub port80 = amazonStub(80);
        try {
            String out = output(() -> new ProxyNonBlockingRead().doit("localhost"));
            assertEquals("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\ndone\n", out);
        } finally {
            port80.close();
        }
    }

    @Test
    void proxyFixupsNameTheProxyAndTheWholeUrl() throws Exception {
        SocketTools.setProxyHost("localhost");
        SocketTools.setProxyPort(server.getPort());
        SocketTools.useProxy(true);
        URL url = new URL("http://webservices.amazon.com/onca/xml?Keywords=x");
        assertEquals("http://webservices.amazon.com:80/onca/xml?Keywords=x", SocketTools.getFilenameAfterProxyFixup(url));
        assertEquals(server.getPort(), SocketTools.getInetSocketAddress(url).getPort());
        assertEquals(server.getPort(), SocketTools.getSocketProxyFixup(url).getPort());
        SocketTools.useProxy(false);
        assertEquals("/onca/xml?Keywords=x", SocketTools.getFilenameAfterProxyFixup(url));
    }
}
