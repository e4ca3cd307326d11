/*
 * Runs a small HTTP server on localhost port 9080 that serves the files under stubs/www, so that
 * browser tests have pages to load. When the class is registered as a JUnit run listener,
 * testRunStarted calls start. Because start is synchronized and returns once the static server
 * exists, the server is created at most once per JVM. Each request maps its URI path to a file
 * under that folder and answers with the file's bytes, or with a 404 text body.
 */
package oracle.adf.view.rich.automation.test;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Serves the stand-in pages of stubs/www on localhost:9080, where the TestConfig defaults look for
 * the application. Surefire registers it as a run listener, so it starts once for the whole run.
 */
public class StandInPageServer extends RunListener {

  @Override
  public void testRunStarted(Description description) throws IOException {
    // Tests can also call start directly, and a second call is harmless.
    start();
  }

  public static synchronized void start() throws IOException {
    // The server is never stopped or cleared, so once it is running every later call returns here.
    if (_server != null) {
      return;
    }
    // The path is resolved against the working directory, so the run must start from the project
    // folder.
    final File root = new File("stubs/www").getAbsoluteFile();
    _server = HttpServer.create(new InetSocketAddress("localhost", 9080), 0);
    _server.createContext("/", new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
          // Canonicalizing removes ".." segments before the containment check below.
          File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
          // A directory, a missing file, or a path that resolves outside the root all count as not
          // found.
          boolean found = file.isFile() && file.getPath().startsWith(root.getPath());
          byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes("UTF-8");
          String name = file.getName();
          // The type comes from the file name even for a 404, so a missing /x.html is answered as
          // text/html with a "Not found" body.
          exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=UTF-8" :
                                            name.endsWith(".js") ? "application/javascript" : "text/plain; charset=UTF-8");
          exchange.getResponseHeaders().set("Cache-Control", "no-store");
          // The length must be given before the body is written. A zero-length file sends 0, which
          // the JDK server treats as a chunked response, and closing the stream then ends it.
          exchange.sendResponseHeaders(found ? 200 : 404, body.length);
          OutputStream out = exchange.getResponseBody();
          out.write(body);
          out.close();
        }
      });
    _server.start();
  }

  /**
   * Null until the first start.
   */
  private static HttpServer _server;
}
