// Stand-in for the vendor's server (sign-in, terms, serial and user/device info, app and firmware
// versions): a small local HTTP and HTTPS server on one loopback port, answering from what it is
// sent and what it stored. A host stand-in for Robolectric runs only, not the real service.
package host;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class VendorServer implements AutoCloseable {
    private static final char[] PASSWORD = "hudstub".toCharArray();

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final SecureRandom random = new SecureRandom();
    /** phone number -> the code issued for it */
    private final Map<String, String> issuedCodes = new ConcurrentHashMap<>();
    /** phone number -> user id */
    private final Map<String, Long> users = new ConcurrentHashMap<>();
    /** user id -> serial number */
    public final Map<Long, String> serials = new ConcurrentHashMap<>();
    /** what update-info calls stored, by path */
    public final Map<String, JSONObject> updates = new ConcurrentHashMap<>();
    public volatile String firmwareVersion = "1.2.0";
    public volatile String lastIssuedCode;

    public VendorServer() throws Exception {
        sslContext = makeSslContext();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "VendorServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        VendorServer server = new VendorServer();
        System.out.println("VendorServer listening on " + server.hostAndPort() + " (http and https)");
        Thread.currentThread().join();
    }

    /** host:port for HudManager.serverHost. */
    public String hostAndPort() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** Makes https calls in this JVM trust this server's self-signed certificate. */
    public void trustInThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> "127.0.0.1".equals(hostname));
    }

    /** A user the server already knows, as if signed in before. */
    public long addUser(String phoneNumber) {
        return users.computeIfAbsent(phoneNumber, p -> (long) (1000 + users.size()));
    }

    @Override
    public void close() throws Exception {
        serverSocket.close();
    }

    private static SSLContext makeSslContext() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "hud-stub-server.p12");
        if (!store.exists()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "VendorServer-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (Exception closed) {
                return;
            }
        }
    }

    /** One request a connection; a first byte of 0x16 (a TLS handshake) means https. */
    private void serve(Socket plain) {
        try (Socket socket = plain) {
            BufferedInputStream peek = new BufferedInputStream(socket.getInputStream());
            peek.mark(1);
            int first = peek.read();
            peek.reset();
            InputStream in = peek;
            OutputStream out = socket.getOutputStream();
            Socket tls = null;
            if (first == 0x16) {
                byte[] consumed = new byte[peek.available()];
                int n = peek.read(consumed);
                SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                        new java.io.ByteArrayInputStream(consumed, 0, Math.max(n, 0)), true);
                ssl.setUseClientMode(false);
                tls = ssl;
                in = new BufferedInputStream(ssl.getInputStream());
                out = ssl.getOutputStream();
            }
            handle(in, out);
            if (tls != null) {
                tls.close();
            }
        } catch (Exception e) {
            System.err.println("VendorServer: " + e);
        }
    }

    private void handle(InputStream in, OutputStream out) throws Exception {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String path = parts.length > 1 ? parts[1] : "/";
        int length = 0;
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header.substring(colon + 1).trim());
            }
        }
        byte[] body = in.readNBytes(length);
        JSONObject request = length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        String reply;
        if ("GET".equals(method) && path.equals("/T800/version.txt")) {
            contentType = "text/plain; charset=utf-8";
            reply = firmwareVersion + "\n";
        } else {
            JSONObject answer = answer(method, path, request);
            if (answer == null) {
                status = 404;
                answer = error("404", "unknown endpoint " + path);
            }
            reply = answer.toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private JSONObject answer(String method, String path, JSONObject request) throws Exception {
        switch (method + " " + path) {
            case "POST /api/status/check-app":
                return success(new JSONObject().put("latestVersion", request.optString("version")));
            case "POST /api/status/check-user": {
                long userId = request.optLong("userId", -1);
                if (!users.containsValue(userId)) {
                    return error("4000", "unknown user");
                }
                return success(new JSONObject().put("termsAccepted", true));
            }
            case "GET /api/terms":
                return success(terms());
            case "POST /api/auth/send-code": {
                String phone = request.optString("phoneNumber");
                String code = String.format("%06d", random.nextInt(1000000));
                issuedCodes.put(phone, code);
                lastIssuedCode = code;
                System.out.println("VendorServer: verification code for " + phone + " is " + code);
                return success(new JSONObject().put("timeoutSeconds", 180));
            }
            case "POST /api/auth/verify-code": {
                String phone = request.optString("phoneNumber");
                String code = issuedCodes.get(phone);
                if (code == null || !code.equals(request.optString("verificationCode"))) {
                    return error("4001", "wrong verification code");
                }
                issuedCodes.remove(phone);
                return success(new JSONObject().put("userId", addUser(phone)));
            }
            case "POST /api/device/register-serial": {
                long userId = request.optLong("userId", -1);
                if (!users.containsValue(userId)) {
                    return error("4000", "unknown user");
                }
                serials.put(userId, request.optString("serialNumber"));
                return success(new JSONObject().put("serialRegistered", true));
            }
            case "POST /api/user/update-info":
            case "POST /api/device/update-info":
                updates.put(path, request);
                return success(new JSONObject());
            default:
                return null;
        }
    }

    private static JSONObject terms() throws Exception {
        try (InputStream in = VendorServer.class.getResourceAsStream("terms.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("success", false).put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '\n') {
                return line.toString(StandardCharsets.UTF_8.name()).replace("\r", "");
            }
            line.write(c);
        }
        return line.size() > 0 ? line.toString(StandardCharsets.UTF_8.name()) : null;
    }
}
