/*
 * AmazonStub - a stand-in for Amazon's web service (AWS ECommerce ItemSearch) and its
 * image host, which these machines cannot reach. It is not Amazon: it searches the
 * small catalogue in stubs/catalogue.txt and serves blank placeholder images.
 *
 * Start: java stubs/AmazonStub.java [port]   (port 8000 by default, SocketTools' proxy port)
 * It listens on loopback only and answers as a proxy would, so AmazonCovers reaches it with
 * ProxyWanted=true, ProxyHost=localhost and ProxyPort=<port> in ~/musicutil.conf.
 *   /onca/xml?...Operation=ItemSearch&Keywords=...&SearchIndex=Music|Classical...
 *       the albums whose artist and title hold every keyword as a word, as Amazon's ItemSearchResponse,
 *       text/xml in chunked transfer encoding
 *   /images/<ASIN>.<size>.jpg
 *       a blank size x size JPEG, or a 1x1 GIF for an album without art
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import javax.imageio.ImageIO;

public class AmazonStub implements Runnable {
    static final int ASIN = 0, ARTIST = 1, TITLE = 2, CLASSICAL = 3, ART = 4;
    private final ArrayList<String[]> catalogue = new ArrayList<String[]>();
    private final ServerSocket server;

    public AmazonStub(int port, File catalogueFile) throws IOException {
        for (String line : Files.readAllLines(catalogueFile.toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) {
                catalogue.add(line.split("\\|"));
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** answers each request on its own connection, one after another, until closed */
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                answer(s);
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed()) {
                    System.err.println("AmazonStub: " + e);
                }
            }
        }
    }

    private void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        for (String header = requestLine; header != null && !header.isEmpty(); header = in.readLine()) {
            // the request's headers are not needed
        }
        OutputStream out = s.getOutputStream();
        String target = (requestLine == null) ? "/" : requestLine.split(" ")[1];
        if (target.startsWith("http://")) {     // proxy form: http://host:port/path
            int slash = target.indexOf('/', "http://".length());
            target = (slash < 0) ? "/" : target.substring(slash);
        }
        String path = target.split("\\?")[0];
        String[] image = path.substring(path.lastIndexOf('/') + 1).split("\\.");     // <ASIN>.<size>.jpg
        String[] album = path.startsWith("/images/") ? findAsin(image[0]) : null;
        // Any /onca/xml request is answered as an item search: Operation, access key and every
        // parameter but Keywords and SearchIndex are ignored, while Amazon's service refuses a
        // request without a valid access key or with an unknown operation.
        if (path.equals("/onca/xml")) {
            sendXml(out, itemSearch(queryOf(target)));
        } else if (album != null) {
            boolean art = album[ART].equals("yes");
            int size = art ? Integer.parseInt(image[1]) : 1;
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_BYTE_INDEXED), art ? "jpg" : "gif", picture);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/" + (art ? "jpeg" : "gif") + "\r\nContent-Length: "
                + picture.size() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            picture.writeTo(out);
        } else {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        out.flush();
    }

    private static HashMap<String, String> queryOf(String target) {
        HashMap<String, String> params = new HashMap<String, String>();
        int q = target.indexOf('?');
        for (String pair : target.substring(q + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private String[] findAsin(String asin) {
        for (String[] album : catalogue) {
            if (album[ASIN].equals(asin)) {
                return album;
            }
        }
        return null;
    }

    /** the ItemSearchResponse for the albums whose artist and title hold every keyword */
    String itemSearch(HashMap<String, String> params) {
        String[] keywords = params.getOrDefault("Keywords", "").replace("\"", " ").toLowerCase().trim().split("\\s+");
        boolean classicalOnly = "Classical".equals(params.get("SearchIndex"));
        StringBuilder items = new StringBuilder();
        for (String[] album : catalogue) {
            List<String> words = Arrays.asList((album[ARTIST] + " " + album[TITLE]).toLowerCase().split(" "));
            boolean match = !classicalOnly || album[CLASSICAL].equals("yes");
            for (String key : keywords) {
                match &= words.contains(key);
            }
            if (match) {
                String images = "http://localhost:" + getPort() + "/images/" + album[ASIN];
                items.append("<Item><ASIN>").append(album[ASIN]).append("</ASIN>")
                    .append("<SmallImage><URL>").append(images).append(".75.jpg</URL></SmallImage>")
                    .append("<MediumImage><URL>").append(images).append(".160.jpg</URL></MediumImage>")
                    .append("<LargeImage><URL>").append(images).append(".500.jpg</URL></LargeImage>")
                    .append("<ItemAttributes><Artist>").append(album[ARTIST]).append("</Artist><Title>")
                    .append(album[TITLE]).append("</Title></ItemAttributes></Item>\n");
            }
        }
        String errors = (items.length() > 0) ? "" : "<Errors><Error><Code>AWS.ECommerceService.NoExactMatches</Code>"
            + "<Message>We did not find any matches for your request.</Message></Error></Errors>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ItemSearchResponse xmlns=\"http://webservices.amazon.com/AWSECommerceService/2005-10-05\">\n"
            + "<Items><Request><IsValid>True</IsValid>" + errors + "</Request>\n" + items + "</Items>\n</ItemSearchResponse>\n";
    }

    private static void sendXml(OutputStream out, String xml) throws IOException {
        out.write("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
            .getBytes(StandardCharsets.ISO_8859_1));
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        for (int off = 0; off < body.length; off += 512) {
            int len = Math.min(512, body.length - off);
            out.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body, off, len);
            out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    public static void main(String[] args) throws IOException {
        AmazonStub stub = new AmazonStub(args.length > 0 ? Integer.parseInt(args[0]) : 8000, new File("stubs/catalogue.txt"));
        System.out.println("AmazonStub listening on localhost:" + stub.getPort());
        stub.run();
    }
}
