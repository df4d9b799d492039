// Stand-in for the vendor's update server, which cannot be had. A plain HTTP server on 127.0.0.1
// (port 0: the system picks one) that answers:
//   /chksdkupdate.php  an <info> element for each module it serves that is newer than the version
//                      the query names (mustver, mainver, compver), with source, md5, size,
//                      version and flag; 503 when made "down".
//   /getbk.php         <dlist sn=".." ln=".."/>, the backup domains (backupDomain, by default its own).
//   /dl/<type>.zip     the module archives: a zip holding the module's jar, itself a small zip.
// Every request line is kept in requests. The same server may be set as the JVM's HTTP proxy, so
// that a request for a fixed host name (the SDK's getbk.php host) reaches it here.
package com.galtenor.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer implements HttpHandler {

    private static final Map<String, String> JARS = new LinkedHashMap<String, String>();
    private static final Map<String, String> VER_PARAMS = new LinkedHashMap<String, String>();
    static {
        JARS.put("must", "lbmust.jar");
        JARS.put("main", "assetsonly.jar");
        JARS.put("vm", "lbvmrt.jar");
        VER_PARAMS.put("must", "mustver");
        VER_PARAMS.put("main", "mainver");
        VER_PARAMS.put("vm", "compver");
    }

    private final HttpServer server;
    private final Map<String, int[]> modules = new LinkedHashMap<String, int[]>();
    private final Map<String, byte[]> archives = new LinkedHashMap<String, byte[]>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean down;
    public volatile String backupDomain;

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
        server.start();
        backupDomain = domain();
    }

    /** host:port, as the SDK's sDomain preference takes it. */
    public String domain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Serves module type (must, main, vm) at this version and flag. */
    public synchronized void serve(String type, int version, int flag) throws IOException {
        modules.put(type, new int[]{version, flag});
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        ZipOutputStream jarOut = new ZipOutputStream(jar);
        jarOut.putNextEntry(new ZipEntry("module.txt"));
        jarOut.write((type + " " + version + "\n").getBytes("UTF-8"));
        jarOut.close();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zipOut = new ZipOutputStream(zip);
        zipOut.putNextEntry(new ZipEntry(JARS.get(type)));
        zipOut.write(jar.toByteArray());
        zipOut.close();
        archives.put(type, zip.toByteArray());
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        requests.add(ex.getRequestURI().toString());
        byte[] body;
        int status = HttpURLConnection.HTTP_OK;
        if (path.endsWith("/chksdkupdate.php") && !down) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rsp>");
            synchronized (this) {
                for (Map.Entry<String, int[]> m : modules.entrySet()) {
                    String type = m.getKey();
                    int have = parseInt(q.get(VER_PARAMS.get(type)));
                    if (m.getValue()[0] <= have) {
                        continue;
                    }
                    byte[] zip = archives.get(type);
                    sb.append("<info tp=\"" + type + "\" flag=\"" + m.getValue()[1] + "\" source=\"http://"
                            + domain() + "/dl/" + type + ".zip\" vcode=\"" + m.getValue()[0]
                            + "\" vsize=\"" + zip.length + "\" vmd5=\"" + md5(zip) + "\"/>");
                }
            }
            body = sb.append("</rsp>").toString().getBytes("UTF-8");
        } else if (path.endsWith("/getbk.php")) {
            body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><rsp><dlist sn=\"" + backupDomain
                    + "\" ln=\"" + backupDomain + "\"/></rsp>").getBytes("UTF-8");
        } else if (path.startsWith("/dl/") && archives.containsKey(path.substring(4).replace(".zip", ""))) {
            body = archives.get(path.substring(4).replace(".zip", ""));
        } else {
            status = down ? HttpURLConnection.HTTP_UNAVAILABLE : HttpURLConnection.HTTP_NOT_FOUND;
            body = new byte[0];
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), kv.substring(i + 1));
                }
            }
        }
        return q;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
