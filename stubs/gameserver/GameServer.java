// Stand-in for the game's API server (a game's server, not rebuilt here): HTTPS on 127.0.0.1 with a certificate made at run time and trusted by this run; answers the pay routes, the channel orders and the method icons.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The game server of a run. {@link #start()} starts it once and returns its "127.0.0.1:port" for
 * apiHost. Both APIs answer code 401 to a request without a token header.
 * <ul>
 * <li>GET /sdk/pay-routers?region&amp;source&amp;order_id (header token): the wechat and alipay
 * routes for the order's price.</li>
 * <li>POST /sdk/channel-order-create (form pay_type, order_id, package_name; header token): a
 * WeChat prepay order (partner_id, prepay_id, nonce_str, timestamp, sign) or an Alipay order
 * string (order_info).</li>
 * <li>GET /icons/NAME.png: a plain square PNG, one colour per method.</li>
 * </ul>
 */
public final class GameServer {
    /** Every order of this server costs this much (yuan) before a route's discount. */
    private static final BigDecimal PRICE = new BigDecimal("6.00");
    /** Discount rates of the two routes. */
    private static final String WECHAT_DISCOUNT = "0";
    private static final String ALIPAY_DISCOUNT = "0.05";

    private static String host;
    private static final SecureRandom RANDOM = new SecureRandom();

    private GameServer() {
    }

    /** Starts the server on first call (and makes HTTPS of this run trust it); returns "127.0.0.1:port". */
    public static synchronized String start() {
        if (host != null) {
            return host;
        }
        try {
            String password = Long.toHexString(RANDOM.nextLong());
            KeyStore keys = makeCertificate(password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password.toCharArray());
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);

            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("game-server", keys.getCertificate("game-server"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, tmf.getTrustManagers(), null);
            // HTTPS of this run (JoyHttp, HLImage) trusts this certificate only.
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            server.createContext("/", GameServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "game-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            host = "127.0.0.1:" + server.getAddress().getPort();
            System.out.println("game server https://" + host);
            return host;
        } catch (Exception e) {
            throw new IllegalStateException("game server did not start", e);
        }
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static KeyStore makeCertificate(char[] password) throws Exception {
        File file = File.createTempFile("game-server", ".p12");
        file.delete();
        file.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "game-server",
                "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1,DNS:localhost",
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        file.delete();
        return keys;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst("token");
            if (path.startsWith("/sdk/") && (token == null || token.isEmpty())) {
                reply(exchange, 200, "application/json", json(401, "token required", null));
            } else if (path.equals("/sdk/pay-routers") && "GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 200, "application/json", routes());
            } else if (path.equals("/sdk/channel-order-create") && "POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 200, "application/json", channelOrder(exchange));
            } else if (path.startsWith("/icons/") && path.endsWith(".png")) {
                String name = path.substring("/icons/".length(), path.length() - ".png".length());
                reply(exchange, 200, "image/png", icon(name));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] routes() {
        String base = "https://" + host + "/icons/";
        String data = "{\"routers\":["
                + route("wechat_app", "微信支付", "wechat", base + "wechat.png", WECHAT_DISCOUNT) + ","
                + route("alipay_app", "支付宝", "alipay", base + "alipay.png", ALIPAY_DISCOUNT)
                + "]}";
        return json(200, "success", data);
    }

    private static String route(String key, String name, String payType, String icon, String discount) {
        return "{\"router_key\":\"" + key + "\",\"name\":\"" + name + "\",\"pay_type\":\"" + payType
                + "\",\"icon\":\"" + icon + "\",\"currency\":\"CNY\",\"discount_rate\":" + discount
                + ",\"display_amount\":\"" + amount(discount) + "\"}";
    }

    /** The order's price after the route's discount rate, in yuan with two decimals. */
    private static String amount(String discount) {
        return PRICE.multiply(BigDecimal.ONE.subtract(new BigDecimal(discount))).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A new order for the pay type: a WeChat prepay order, or an Alipay order string. */
    private static byte[] channelOrder(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Quotes and backslashes are dropped so the id can go into the JSON answers as it is.
        String orderId = form.getOrDefault("order_id", "").replace("\\", "").replace("\"", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = Long.toHexString(RANDOM.nextLong());
        if ("wechat".equals(form.get("pay_type"))) {
            return json(200, "success", "{\"order_id\":\"" + orderId + "\",\"partner_id\":\"1900000109\""
                    + ",\"prepay_id\":\"wx" + timestamp + nonce + "\",\"nonce_str\":\"" + nonce
                    + "\",\"timestamp\":\"" + timestamp + "\",\"sign\":\"" + nonce + "\"}");
        }
        if ("alipay".equals(form.get("pay_type"))) {
            String orderInfo = "method=alipay.trade.app.pay&out_trade_no=" + URLEncoder.encode(orderId, "UTF-8")
                    + "&total_amount=" + amount(ALIPAY_DISCOUNT) + "&timestamp=" + timestamp + "&nonce=" + nonce;
            return json(200, "success", "{\"order_id\":\"" + orderId + "\",\"order_info\":\"" + orderInfo + "\"}");
        }
        return json(400, "unsupported pay_type " + form.get("pay_type"), null);
    }

    /** A plain square PNG in the method's colour (grey for an unknown name). */
    private static byte[] icon(String name) throws IOException {
        int rgb = "wechat".equals(name) ? 0x07C160 : "alipay".equals(name) ? 0x1677FF : 0x999999;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] json(int code, String message, String data) {
        String body = "{\"code\":" + code + ",\"message\":\"" + message + "\",\"current_time\":"
                + System.currentTimeMillis() / 1000 + (data == null ? "" : ",\"data\":" + data) + "}";
        return body.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
