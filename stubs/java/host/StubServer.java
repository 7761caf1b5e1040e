// Stand-in for the publisher's web server: serves a session folder over HTTP on 127.0.0.1, files as
// they are (404 when absent, any query ignored). Its /ZentefenUtils/ check page never answers the
// viewer's key: it replies with a TegMessage line saying that it is a stand-in, so the server check
// stays in force. Its other /ZentefenUtils/ pages are host.LivePages.
// Usage: StubServer <folder> <port> [instructor name]
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

public class StubServer {
    public static final String STAND_IN_MESSAGE = "TegMessage=This is a stand-in server; it cannot confirm this viewer.";
    private final HttpServer m_server;
    private final File m_root;
    public final LivePages live;

    public StubServer(File root, int port) throws IOException {
        this(root, port, null);
    }

    /** With an instructor name, that instructor is logged in to every live session. */
    public StubServer(File root, int port, String instructor) throws IOException {
        m_root = root.getCanonicalFile();
        live = new LivePages(m_root, instructor);
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_server.createContext("/", this::serveFile);
        m_server.createContext("/ZentefenUtils/", this::servePage);
        m_server.start();
    }

    public int port() {
        return m_server.getAddress().getPort();
    }

    public URL url() throws IOException {
        return new URL("http://127.0.0.1:" + port() + "/");
    }

    public void stop() {
        m_server.stop(0);
    }

    private void serveFile(HttpExchange ex) throws IOException {
        File f = new File(m_root, ex.getRequestURI().getPath()).getCanonicalFile();
        if (!f.toPath().startsWith(m_root.toPath()) || !f.isFile()) {
            reply(ex, 404, "Not found".getBytes("ISO-8859-1"));
        } else {
            reply(ex, 200, Files.readAllBytes(f.toPath()));
        }
    }

    private void servePage(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/ZentefenUtils/".length());
        if (page.length() == 0) {
            reply(ex, 200, STAND_IN_MESSAGE.getBytes("ISO-8859-1"));
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
        String answer = live.reply(page, ex.getRequestURI().getRawQuery(), body);
        if (answer == null)
            reply(ex, 404, "Not found".getBytes("ISO-8859-1"));
        else
            reply(ex, 200, answer.getBytes("UTF-8"));
    }

    static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("[server] serving " + args[0] + " at " + s.url());
    }
}
