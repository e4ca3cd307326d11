package oracle.adf.view.rich.automation.view;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the JSF application of example/ in Jetty on localhost, with the library, Mojarra and
 * Trinidad from the test class path.
 */
public class ExampleApplication {

  /**
   * The server listens on localhost only. The relative "example" directory makes the working
   * directory matter. Parent loader priority loads the library and JSF classes from the test class
   * path first.
   */
  public static Server start(int port) throws Exception {
    Server server = new Server(new InetSocketAddress("localhost", port));
    WebAppContext application = new WebAppContext("example", "/example");
    application.setParentLoaderPriority(true);
    server.setHandler(application);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    // The port defaults to 8080. An argument that is not a number throws NumberFormatException.
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Server server = start(port);
    System.out.println("Started: http://localhost:" + port + "/example/faces/home.xhtml?forceViewId=/other.xhtml");
    server.join();
  }
}
