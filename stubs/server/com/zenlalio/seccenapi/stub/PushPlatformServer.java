/*
 * STAND-IN for the vendor's push platform (http://push.example:8080/seccen/api/...), which can't
 * be had. A small in-process HTTP server of our own (JDK com.sun.net.httpserver) that speaks the
 * platform's packet format (JSON, gzip, Base64, CRC32 of the Base64 text as an 8-byte big-endian
 * trailer) with its own codec, and serves what a data file holds:
 *   userid  <id>                              ids that getpushmsguserid.do hands out, in order
 *   msg     <pushid> <DO>                     messages that getpushmsg.do lists (DO 1, 2, 3; 0)
 *   cache   <A> <B> ... <K>                   rows of DO 1 (Cache: appRootPath ... privacyType)
 *   white   <A pkgName> <B isRemoved>         rows of DO 2 (DefaultWhite)
 *   risk    <A detail> <B pkgName> <C grade>  rows of DO 3 (RiskInfo)
 *   version <versionCode> <versionName>       versions for getversion.do (the newest answers)
 * Fields are separated by tabs; lines starting with '#' are comments. Row pages hold 30 rows, by
 * the request's NUMBER. setmsgreport.do records the report, and the reported message is not
 * listed again for that user. Runs and tests reach it through the JVM's http.proxyHost and
 * http.proxyPort, so the app's URLs stay as they are.
 */
package com.zenlalio.seccenapi.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PushPlatformServer implements HttpHandler {
    public static final String API = "/seccen/api/";
    public static final int PAGE_SIZE = 30;
    private static final String[] ROW_KEYS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
    /** DO code → data path, its kind in the data file and its reply code stem */
    private static final String[][] DATA = {
            {"1", "getcachepath.do", "cache", "CP"},
            {"2", "getdefaultwhite.do", "white", "DW"},
            {"3", "getriskinfo.do", "risk", "RI"}};

    private final List<String> userIds = new ArrayList<String>();
    private final Map<String, String> messages = new LinkedHashMap<String, String>();
    private final Map<String, List<String[]>> rows = new HashMap<String, List<String[]>>();
    private final List<String[]> versions = new ArrayList<String[]>();
    private final Set<String> reported = new HashSet<String>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private final List<String> requests = new ArrayList<String>();
    private final Set<String> corruptOnce = new HashSet<String>();
    private int nextUserId = 0;
    private HttpServer server;

    public PushPlatformServer(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            String[] values = Arrays.copyOfRange(f, 1, f.length);
            if (f[0].equals("userid")) {
                userIds.add(f[1]);
            } else if (f[0].equals("msg")) {
                messages.put(f[1], f[2]);
            } else if (f[0].equals("version")) {
                versions.add(values);
            } else {
                List<String[]> list = rows.get(f[0]);
                if (list == null) {
                    rows.put(f[0], list = new ArrayList<String[]>());
                }
                list.add(values);
            }
        }
    }

    /** Starts on a free port and points the JVM's HTTP proxy at it; returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(API, this);
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The reports that setmsgreport.do received, as request maps. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    /** Every request seen: "<endpoint> <request JSON>". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The next reply of this endpoint (e.g. "getcachepath.do") goes out with a wrong CRC. */
    public synchronized void corruptNextReply(String endpoint) {
        corruptOnce.add(endpoint);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String request = unpack(readAll(exchange.getRequestBody()));
        String reply;
        synchronized (this) {
            requests.add(endpoint + " " + request);
            reply = request == null ? "RECVLOSS" : answer(exchange, endpoint, request);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] packet = pack(reply);
        synchronized (this) {
            if (corruptOnce.remove(endpoint)) {
                packet[packet.length - 1] ^= 0x5A;
            }
        }
        exchange.sendResponseHeaders(200, packet.length);
        OutputStream out = exchange.getResponseBody();
        out.write(packet);
        out.close();
    }

    private String answer(HttpExchange exchange, String endpoint, String request) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            Map<String, String> req = toMap(new JSONObject(request));
            if (endpoint.equals("getpushmsguserid.do")) {
                if (nextUserId < userIds.size()) {
                    reply.put("RESULT", "PD0").put("USERID", userIds.get(nextUserId++));
                } else {
                    reply.put("RESULT", "PD1");
                }
            } else if (endpoint.equals("getpushmsg.do")) {
                if (!userIds.contains(req.get("USERID"))) {
                    return reply.put("RESULT", "PS1").toString();
                }
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + API;
                int count = 0;
                for (Map.Entry<String, String> msg : messages.entrySet()) {
                    if (reported.contains(req.get("USERID") + "/" + msg.getKey())) {
                        continue;
                    }
                    JSONObject body = new JSONObject().put("DO", msg.getValue());
                    for (String[] data : DATA) {
                        if (data[0].equals(msg.getValue())) {
                            body.put("URL", base + data[1]);
                        }
                    }
                    reply.put("PUSHID" + count, msg.getKey()).put("MSG" + count, body);
                    count++;
                }
                reply.put("RESULT", "PS0").put("COUNT", Integer.toString(count));
            } else if (endpoint.equals("setmsgreport.do")) {
                reports.add(req);
                reported.add(req.get("USERID") + "/" + req.get("PUSHID"));
                reply.put("RESULT", "MR0");
            } else if (endpoint.equals("getversion.do")) {
                String[] newest = null;
                for (String[] v : versions) {
                    if (newest == null || Integer.parseInt(v[0]) > Integer.parseInt(newest[0])) {
                        newest = v;
                    }
                }
                if (newest == null) {
                    return reply.put("RESULT", "UV1").toString();
                }
                reply.put("RESULT", "UV0").put("VERSIONCODE", newest[0]).put("VERSIONNAME", newest[1]);
            } else {
                for (String[] data : DATA) {
                    if (data[1].equals(endpoint)) {
                        return page(data, req, reply);
                    }
                }
                return null;
            }
        } catch (org.json.JSONException e) {
            throw new IOException("bad request " + request, e);
        }
        return reply.toString();
    }

    /** One page of 30 rows, by NUMBER. */
    private String page(String[] data, Map<String, String> req, JSONObject reply) throws org.json.JSONException {
        if (!userIds.contains(req.get("USERID")) || req.get("NUMBER") == null) {
            return reply.put("RESULT", data[3] + "1").toString();
        }
        List<String[]> list = rows.containsKey(data[2]) ? rows.get(data[2]) : new ArrayList<String[]>();
        int from = Math.min(Integer.parseInt(req.get("NUMBER")) * PAGE_SIZE, list.size());
        int to = Math.min(from + PAGE_SIZE, list.size());
        reply.put("RESULT", data[3] + "0").put("COUNT", Integer.toString(to - from));
        for (int i = from; i < to; i++) {
            JSONObject row = new JSONObject();
            String[] values = list.get(i);
            for (int k = 0; k < values.length; k++) {
                row.put(ROW_KEYS[k], values[k]);
            }
            reply.put(Integer.toString(i - from), row);
        }
        return reply.toString();
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** text → gzip → Base64 (MIME lines) → CRC32 trailer */
    static byte[] pack(String text) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        gzip.close();
        byte[] base64 = Base64.getMimeEncoder().encode(zipped.toByteArray());
        CRC32 crc = new CRC32();
        crc.update(base64);
        return ByteBuffer.allocate(base64.length + 8).put(base64).putLong(crc.getValue()).array();
    }

    /** The reverse of pack; null when the CRC does not match. */
    static String unpack(byte[] packet) throws IOException {
        if (packet.length < 8) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(packet, 0, packet.length - 8);
        if (crc.getValue() != ByteBuffer.wrap(packet, packet.length - 8, 8).getLong()) {
            return null;
        }
        byte[] zipped = Base64.getMimeDecoder().decode(Arrays.copyOf(packet, packet.length - 8));
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
