// Stand-in for the app's servers (update and notification JSON) and for Instagram's pages, images
// and videos, none of which can be reached here. Plain JDK: it serves the files of a folder on
// 127.0.0.1, <root>/<host>/<path> for http://<host>/<path> and https://<host>/<path>, a folder's
// index.html for a path that names a folder. The JVM's proxy settings point the app's fixed
// addresses at it; https comes through CONNECT and is answered with a certificate made at start,
// which this JVM is then set to trust.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class LocalServer implements Runnable {

    public final File root;
    private final ServerSocket server;
    private final SSLContext tls;

    /**
     * Serves root and points this JVM's http and https proxies at it.
     */
    public LocalServer(File root) throws Exception {
        this.root = root;
        tls = selfSigned();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String port = String.valueOf(server.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The one certificate stands for every host that has a folder here.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> new File(root, host).isDirectory());
        Thread thread = new Thread(this, "local-server");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Writes text as UTF-8 to <root>/<path> and returns the file.
     */
    public File put(String path, String text) throws IOException {
        return put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public File put(String path, byte[] bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> answer(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    private void answer(Socket socket) {
        try (Socket plain = socket) {
            String[] request = readHead(plain.getInputStream()).split(" ");
            if (request[0].equals("CONNECT")) {
                OutputStream out = plain.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = request[1].split(":")[0];
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, host, plain.getPort(), true)) {
                    secure.setUseClientMode(false);
                    String path = readHead(secure.getInputStream()).split(" ")[1];
                    send(secure.getOutputStream(), host, path);
                }
            } else {
                URI uri = URI.create(request[1]);
                send(plain.getOutputStream(), uri.getHost(), uri.getRawPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the request line and headers byte by byte, so nothing past them is taken from the
     * stream, and returns the request line.
     */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0];
    }

    private void send(OutputStream out, String host, String path) throws IOException {
        File file = new File(new File(root, host), path.split("\\?")[0]);
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.US_ASCII);
        String type = file.getName().endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(file.getName());
        String head = (file.isFile() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * A key pair and self-signed certificate made by the JDK's keytool, both served and trusted.
     */
    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("local-server", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] password = "local-server".toCharArray();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "local",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=local-server", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "local-server").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }
}
