// Stand-in for the vendor's server (sign-in, terms, serial and user/device info, app and firmware
// versions): a small local HTTP and HTTPS server on one loopback port (https is relayed to its TLS
// end on a second one), answering from what it is sent and what it stored. A host stand-in for
// Robolectric runs only, not the real service.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class VendorServer implements AutoCloseable {
    private static final char[] PASSWORD = "hudstub".toCharArray();

    private final ServerSocket serverSocket;
    /** The TLS end that https connections on the one port are relayed to, on another loopback port. */
    private final ServerSocket tlsSocket;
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
    /** the line version.txt holds; when empty, version.txt is an empty file */
    public volatile String firmwareVersion = "1.2.0";
    public volatile String lastIssuedCode;
    /** check-app refuses an app version below this one, when set */
    public volatile String forcedAppVersion;
    /** how long an issued code is valid, as send-code answers */
    public volatile int codeTimeoutSeconds = 180;
    /** each request served, as "http|https METHOD path" */
    public final List<String> served = new CopyOnWriteArrayList<>();

    public VendorServer() throws Exception {
        sslContext = makeSslContext();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        tlsSocket = sslContext.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(() -> acceptLoop(serverSocket, false));
        start(() -> acceptLoop(tlsSocket, true));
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
        tlsSocket.close();
    }

    private static SSLContext makeSslContext() throws Exception {
        // The certificate is a self-signed one that keytool makes once and then reuses from the
        // temp directory, so the app's https calls to this server succeed only after
        // trustInThisJvm installs this context; calls to the real service are checked against the
        // JVM's usual trust store instead.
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

    private static void start(Runnable job) {
        Thread thread = new Thread(job, "VendorServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop(ServerSocket server, boolean tls) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                start(() -> serve(socket, tls));
            } catch (Exception closed) {
                return;
            }
        }
    }

    /**
     * One request a connection. On the public port a first byte of 0x16 (a TLS handshake) means
     * https: the connection is relayed to the TLS end, which answers it as https.
     */
    private void serve(Socket plain, boolean tls) {
        try (Socket socket = plain) {
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (!tls && first == 0x16) {
                try (Socket inner = new Socket(InetAddress.getLoopbackAddress(), tlsSocket.getLocalPort())) {
                    start(() -> pipe(in, inner));
                    pipe(inner.getInputStream(), socket);
                }
            } else {
                handle(in, socket.getOutputStream(), tls ? "https" : "http");
            }
        } catch (Exception e) {
            System.err.println("VendorServer: " + e);
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (Exception closed) {
            // the other side ended the connection
        }
    }

    private void handle(InputStream in, OutputStream out, String scheme) throws Exception {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String path = parts.length > 1 ? parts[1] : "/";
        served.add(scheme + " " + method + " " + path);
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
            reply = firmwareVersion.isEmpty() ? "" : firmwareVersion + "\n";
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
                if (forcedAppVersion != null && compareVersions(request.optString("version"), forcedAppVersion) < 0) {
                    return error("4100", "please update the app to " + forcedAppVersion);
                }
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
                // The code is drawn here, printed and kept in lastIssuedCode, and nothing is sent
                // to the phone number, so a run reads the code back from this server rather than
                // from a message to the user.
                String code = String.format("%06d", random.nextInt(1000000));
                issuedCodes.put(phone, code);
                lastIssuedCode = code;
                System.out.println("VendorServer: verification code for " + phone + " is " + code);
                return success(new JSONObject().put("timeoutSeconds", codeTimeoutSeconds));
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

    /** Compares dotted versions part by part as numbers. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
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
