package backend;

// Stands in for the app's REST backend (not the real one). The app names its hosts (api.*.example);
// stubs/hosts maps them all to 127.0.0.1 (-Djdk.net.hosts.file) and this server answers there.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server: http on 127.0.0.1:80 and https on 127.0.0.1:443, a state tree loaded from
 * a JSON data file, and routes registered by area classes.
 *
 * <p>Areas: each area class has a {@code public static void register(Backend b)} method, called
 * once when the instance is made (see registerAreas).
 *
 * <p>System properties: stub.data (data file, default stubs/backend/data.json), stub.keystore
 * (PKCS12, password "changeit", default target/stub-backend.p12; https is skipped without it),
 * stub.http.port / stub.https.port (default 80 / 443), stub.log=true (one line per request).
 */
public class Backend {

    public static final String DEFAULT_DATA = "stubs/backend/data.json";
    public static final String DEFAULT_KEYSTORE = "target/stub-backend.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";

    /** Key in System properties of a Runnable that stops whichever instance holds the ports. */
    private static final String STOPPER_KEY = "stub.backend.stopper";
    private static final int MAX_LOGGED = 2000;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static Backend instance;

    private final Object lock = new Object();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Handler> prefixRoutes = new HashMap<String, Handler>();
    private final Map<String, Reply> uploads = new HashMap<String, Reply>();
    private final Map<String, byte[]> generated = new HashMap<String, byte[]>();
    private final List<Request> requests = new ArrayList<Request>();
    private final AtomicInteger uploadSeq = new AtomicInteger();
    private final File dataFile;
    private ObjectNode state;
    private boolean verbose = Boolean.getBoolean("stub.log");

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            Backend.stop();
        }
    };

    // ------------------------------------------------------------------ life cycle

    public static void main(String[] args) throws Exception {
        if (System.getProperty("stub.log") == null) System.setProperty("stub.log", "true");
        start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Backend.stop();
            }
        });
        System.out.println("[stub-backend] running; stop it with Ctrl-C or kill");
        new CountDownLatch(1).await();
    }

    /**
     * Starts listening (once; later calls return the running instance). The instance and its
     * state live for the JVM (per class loader): stop() only closes the ports, so a following
     * start() serves the same state again. An instance of another class loader (another
     * Robolectric sandbox) holding the ports is stopped first.
     */
    public static synchronized Backend start() {
        if (instance == null) instance = new Backend();
        instance.listen();
        return instance;
    }

    /** Closes the ports (the app then sees no network); the state is kept. */
    public static synchronized void stop() {
        if (instance != null) instance.close();
    }

    /** stop() then start(). */
    public static synchronized Backend restart() {
        stop();
        return start();
    }

    public static synchronized boolean isRunning() {
        return instance != null && instance.http != null;
    }

    private Backend() {
        dataFile = resolve(System.getProperty("stub.data", DEFAULT_DATA));
        load();
        Handler files = new Handler() {
            @Override
            public Object handle(Request r) {
                String name = r.path().substring("/files/".length());
                Reply file = file(name);
                return file != null ? file : Reply.error(404, "no file " + name);
            }
        };
        routePrefix("/files/", files);
        registerAreas();
    }

    private void listen() {
        if (http != null && System.getProperties().get(STOPPER_KEY) == stopper) return;
        close();
        Object other = System.getProperties().get(STOPPER_KEY);
        if (other instanceof Runnable) ((Runnable) other).run();

        final AtomicInteger threads = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-backend-" + threads.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        String address = System.getProperty("stub.address", "127.0.0.1");
        int httpPort = Integer.getInteger("stub.http.port", 80);
        int httpsPort = Integer.getInteger("stub.https.port", 443);
        try {
            http = HttpServer.create(new InetSocketAddress(address, httpPort), 50);
            http.createContext("/", exchangeHandler(false));
            http.setExecutor(executor);
            http.start();
        } catch (IOException e) {
            http = null;
            close();
            throw new IllegalStateException("stub backend: cannot listen on " + address + ":" + httpPort
                    + " (in use, or not allowed for this user?)", e);
        }
        File keystore = resolve(System.getProperty("stub.keystore", DEFAULT_KEYSTORE));
        if (keystore.isFile()) {
            try {
                https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                https.createContext("/", exchangeHandler(true));
                https.setExecutor(executor);
                https.start();
            } catch (Exception e) {
                close();
                throw new IllegalStateException("stub backend: cannot serve https on " + address + ":"
                        + httpsPort + " with " + keystore, e);
            }
        } else {
            System.out.println("[stub-backend] no keystore at " + keystore + ": https skipped");
        }
        System.getProperties().put(STOPPER_KEY, stopper);
        System.out.println("[stub-backend] listening on " + address + ":" + httpPort
                + (https != null ? " and :" + httpsPort + " (https)" : "") + ", data " + dataFile);
    }

    private void close() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdown();
        http = null;
        https = null;
        executor = null;
        System.getProperties().remove(STOPPER_KEY, stopper);
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        // The JDK's own provider: under Robolectric another TLS provider may be installed first.
        KeyManagerFactory kmf;
        SSLContext ctx;
        try {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
            ctx = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            ctx = SSLContext.getInstance("TLS");
        }
        kmf.init(ks, password);
        ctx.init(kmf.getKeyManagers(), null, null);
        warmUp(ctx);
        return ctx;
    }

    /**
     * Robolectric puts Conscrypt first among the JVM's security providers; the JDK's TLS classes
     * then fail to initialise (NamedGroup asks the first provider for EC parameters it cannot
     * give) and https breaks for the rest of the JVM. Creating one engine with the JDK's own
     * providers initialises them for good; the others are put back in their places.
     */
    private static void warmUp(SSLContext ctx) {
        Provider[] all = Security.getProviders();
        List<Integer> removed = new ArrayList<Integer>();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getClass().getClassLoader() != null
                    && all[i].getClass().getClassLoader() != ClassLoader.getPlatformClassLoader()) {
                Security.removeProvider(all[i].getName());
                removed.add(i);
            }
        }
        try {
            ctx.createSSLEngine();
        } finally {
            for (int i : removed) Security.insertProviderAt(all[i], i + 1);
        }
    }

    // ------------------------------------------------------------------ areas and routes

    /** The one place areas are registered: each adds its routes. */
    private void registerAreas() {
        CalendarEvents.register(this);
        CalendarTeams.register(this);
        Dicts.register(this);
        Ratings.register(this);
        Results.register(this);
        SocialAccount.register(this);
        SocialGroups.register(this);
        SocialMessages.register(this);
        SocialPhotos.register(this);
        SocialProfile.register(this);
        SocialResults.register(this);
        SocialWall.register(this);
        Training.register(this);
        Video.register(this);
    }

    /** Route for a path on any host (exact match; a trailing slash does not matter). */
    public void route(String path, Handler h) {
        route(null, path, h);
    }

    /**
     * Route for a path on one host (e.g. "api.statsapp.example"); it wins over a route of the
     * same path for any host. host null means any host. Registering the same route twice fails.
     */
    public void route(String host, String path, Handler h) {
        String key = key(host, path);
        if (routes.containsKey(key)) throw new IllegalStateException("stub backend: route registered twice: " + key);
        routes.put(key, h);
    }

    /** Route for every path that starts with prefix, on any host (longest prefix wins). */
    public void routePrefix(String prefix, Handler h) {
        if (prefixRoutes.containsKey(prefix)) {
            throw new IllegalStateException("stub backend: prefix route registered twice: " + prefix);
        }
        prefixRoutes.put(prefix, h);
    }

    private Handler find(String host, String path) {
        Handler h = routes.get(key(host, path));
        if (h == null) h = routes.get(key(null, path));
        if (h != null) return h;
        String best = null;
        for (String p : prefixRoutes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        return best == null ? null : prefixRoutes.get(best);
    }

    private static String key(String host, String path) {
        return (host == null ? "*" : host.toLowerCase(Locale.ROOT)) + " " + normalizePath(path);
    }

    static String normalizePath(String path) {
        if (path == null || path.isEmpty()) return "/";
        if (!path.startsWith("/")) path = "/" + path;
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    // ------------------------------------------------------------------ dispatch

    private HttpHandler exchangeHandler(final boolean secure) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex, secure);
            }
        };
    }

    private void dispatch(HttpExchange ex, boolean secure) throws IOException {
        Reply reply;
        Request r = null;
        try {
            r = new Request(ex, secure);
            synchronized (lock) {
                requests.add(r);
                if (requests.size() > MAX_LOGGED) requests.remove(0);
                Handler h = find(r.host(), r.path());
                if (h == null) {
                    reply = Reply.error(404, "no route for " + r.host() + r.path());
                } else {
                    // written while the lock is held: the reply may be a live part of the state
                    reply = toReply(h.handle(r));
                }
            }
        } catch (Throwable t) {
            System.out.println("[stub-backend] " + (r == null ? ex.getRequestURI() : r) + " failed:");
            t.printStackTrace(System.out);
            reply = Reply.error(500, String.valueOf(t));
        }
        if (verbose) System.out.println("[stub-backend] " + r + " -> " + reply.status);
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private static Reply toReply(Object o) {
        if (o instanceof Reply) return (Reply) o;
        if (o instanceof String) return Reply.text(200, (String) o);
        if (o instanceof byte[]) return Reply.bytes(sniffType((byte[]) o, null), (byte[]) o);
        return Reply.json(200, o);
    }

    // ------------------------------------------------------------------ state

    public static ObjectMapper mapper() {
        return MAPPER;
    }

    /** The lock handlers run under; hold it to change the state from a test thread. */
    public Object lock() {
        return lock;
    }

    /** The whole state tree (live; loaded from the data file). */
    public ObjectNode state() {
        return state;
    }

    /** A top-level object section of the state, created empty when missing. */
    public ObjectNode object(String name) {
        JsonNode n = state.get(name);
        if (n instanceof ObjectNode) return (ObjectNode) n;
        return state.putObject(name);
    }

    /** A top-level array section of the state, created empty when missing. */
    public ArrayNode array(String name) {
        JsonNode n = state.get(name);
        if (n instanceof ArrayNode) return (ArrayNode) n;
        return state.putArray(name);
    }

    /** Reloads the data file; forgets uploaded files and the request log. */
    public void reset() {
        synchronized (lock) {
            load();
        }
    }

    private void load() {
        try {
            JsonNode root = MAPPER.readTree(dataFile);
            if (!(root instanceof ObjectNode)) throw new IllegalStateException(dataFile + " holds no JSON object");
            state = (ObjectNode) root;
        } catch (IOException e) {
            throw new IllegalStateException("stub backend: cannot read data file " + dataFile
                    + " (set -Dstub.data)", e);
        }
        uploads.clear();
        generated.clear();
        requests.clear();
    }

    /** The requests served so far (oldest first; cleared by reset()). */
    public List<Request> requests() {
        synchronized (lock) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The first element of an array whose field equals value (compared as text), or null. */
    public static ObjectNode find(ArrayNode array, String field, Object value) {
        if (array == null || value == null) return null;
        String v = String.valueOf(value);
        for (JsonNode n : array) {
            if (n instanceof ObjectNode && n.has(field) && n.get(field).asText().equals(v)) return (ObjectNode) n;
        }
        return null;
    }

    /** One more than the largest "id" in the array (1 for an empty one). */
    public static long nextId(ArrayNode array) {
        long max = 0;
        for (JsonNode n : array) {
            if (n.has("id")) max = Math.max(max, n.get("id").asLong());
        }
        return max + 1;
    }

    /** Removes the elements whose field equals value; returns how many. */
    public static int remove(ArrayNode array, String field, Object value) {
        String v = String.valueOf(value);
        int removed = 0;
        for (Iterator<JsonNode> it = array.iterator(); it.hasNext(); ) {
            JsonNode n = it.next();
            if (n.has(field) && n.get(field).asText().equals(v)) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    // ------------------------------------------------------------------ files

    /**
     * Keeps an uploaded file in memory and returns the name it is served under
     * (GET /files/&lt;name&gt; on any host). The name is made unique and URL-safe.
     */
    public String storeFile(String filename, byte[] bytes, String contentType) {
        String base = filename == null || filename.isEmpty() ? "file" : new File(filename).getName();
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "upload" + uploadSeq.incrementAndGet() + "_" + base;
        synchronized (lock) {
            uploads.put(name, Reply.bytes(sniffType(bytes, contentType != null ? contentType : typeOfName(name)), bytes));
        }
        return name;
    }

    /** URL of a served file on the host the request came to, e.g. http://api.fitapp.example/files/a.png. */
    public String fileUrl(Request r, String name) {
        return fileUrl(r.host(), name);
    }

    public String fileUrl(String host, String name) {
        if (name.startsWith("http://") || name.startsWith("https://")) return name;
        try {
            return "http://" + host + "/files/" + URLEncoder.encode(name, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A served file: an upload, else an image the state's "images" section describes
     * (generated PNG), else a file in the folder "files" next to the data file; null if none.
     */
    public Reply file(String name) {
        synchronized (lock) {
            Reply up = uploads.get(name);
            if (up != null) return up;
            JsonNode spec = state.path("images").get(name);
            if (spec != null) {
                byte[] png = generated.get(name);
                if (png == null) {
                    png = png(spec.path("width").asInt(spec.path("size").asInt(96)),
                            spec.path("height").asInt(spec.path("size").asInt(96)),
                            color(spec.path("color").asText(), 0x9e9e9e),
                            spec.has("mark") ? color(spec.path("mark").asText(), -1) : -1);
                    generated.put(name, png);
                }
                return Reply.bytes("image/png", png);
            }
        }
        File f = new File(new File(dataFile.getAbsoluteFile().getParentFile(), "files"), name);
        if (name.contains("..") || !f.isFile()) return null;
        try {
            byte[] bytes = readFile(f);
            return Reply.bytes(sniffType(bytes, typeOfName(name)), bytes);
        } catch (IOException e) {
            return null;
        }
    }

    static String typeOfName(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        return null;
    }

    /** The declared type when it says something, else a guess from the first bytes. */
    static String sniffType(byte[] b, String declared) {
        if (declared != null && !declared.isEmpty() && !declared.startsWith("application/octet-stream")) return declared;
        if (b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length >= 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') return "image/gif";
        return "application/octet-stream";
    }

    private static int color(String s, int def) {
        try {
            return Integer.parseInt(s.startsWith("#") ? s.substring(1) : s, 16) & 0xffffff;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A width x height RGB PNG in the background colour, with a centred disc in mark (if >= 0). */
    static byte[] png(int width, int height, int background, int mark) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            double cx = width / 2.0, cy = height / 2.0, radius = Math.min(width, height) * 0.3;
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    double dx = x + 0.5 - cx, dy = y + 0.5 - cy;
                    int c = mark >= 0 && dx * dx + dy * dy <= radius * radius ? mark : background;
                    raw.write((c >> 16) & 0xff);
                    raw.write((c >> 8) & 0xff);
                    raw.write(c & 0xff);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(idat);
            z.write(raw.toByteArray());
            z.close();

            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(8);  // bit depth
            ihdr.write(2);  // colour type RGB
            ihdr.write(0);
            ihdr.write(0);
            ihdr.write(0);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }

    private static byte[] readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ------------------------------------------------------------------ paths

    /**
     * A path as given when absolute or present relative to the working directory; else the same
     * relative path under a parent of the working directory or of this class's location (the
     * project root when run from target/test-classes).
     */
    static File resolve(String path) {
        File f = new File(path);
        if (f.isAbsolute() || f.exists()) return f;
        List<File> starts = new ArrayList<File>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            URL here = Backend.class.getProtectionDomain().getCodeSource().getLocation();
            starts.add(new File(here.toURI()).getAbsoluteFile());
        } catch (Exception e) {
            // no code source (e.g. a sandbox class loader): the working directory must do
        }
        for (File start : starts) {
            for (File dir = start; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, path);
                if (candidate.exists()) return candidate;
            }
        }
        return f;
    }
}
