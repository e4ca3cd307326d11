/*
 * Starts the example JSF application on a free port and adds a filter that copies the
 * automationFlag parameter into Trinidad's application-scoped map. It also attaches one log
 * handler to the loggers of the two view plug-ins. Each test gets a new cookie store, so it gets a
 * new session, and an empty log. After each test the system property is cleared. The tests fetch
 * pages over HTTP and check both the rendered text and the logged messages. Together they show
 * that an application-scope flag wins over the system property, which in turn decides whether
 * forceViewId is taken, kept in the session and cleared.
 */
package oracle.adf.view.rich.automation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.net.PortProber;

/**
 * The view plug-ins in the example JSF application, on Jetty with Mojarra and Trinidad and the
 * library jar (failsafe puts it, not target/classes, on the class path): a request
 * parameter forces the view id whose view-declaration language renders every view.
 */
public class SwitchingViewDeclarationLanguageIT {

  @BeforeClass
  public static void startApplication() throws Exception {
    // A free port lets the test run while other servers are up.
    _port = PortProber.findFreePort();
    _server = ExampleApplication.start(_port);
    // after the Trinidad filter, which sets up the RequestContext: sets the flag of the next requests
    FilterMapping mapping = new FilterMapping();
    mapping.setFilterName("automationFlag");
    mapping.setServletName("Faces Servlet");
    mapping.setDispatcherTypes(EnumSet.of(DispatcherType.REQUEST));
    FilterHolder filter = new FilterHolder(new AutomationFlagFilter());
    filter.setName("automationFlag");
    ((WebAppContext) _server.getHandler()).getServletHandler().addFilter(filter, mapping);
    // ADFLogger names its java.util.logging logger after the class, so a handler on these names
    // receives the plug-ins' messages.
    Logger.getLogger(SwitchingViewDeclarationLanguageConfigurator.class.getName()).addHandler(_LOG);
    Logger.getLogger(SwitchingViewDeclarationLanguageFactory.class.getName()).addHandler(_LOG);
  }

  @AfterClass
  public static void stopApplication() throws Exception {
    _server.stop();
  }

  @Before
  public void newSession() {
    // URL connections use the default CookieHandler, so replacing it drops the session cookie of
    // the previous test.
    CookieHandler.setDefault(new CookieManager());
    _LOG.lines.clear();
  }

  @After
  public void clearSystemProperty() {
    // Clearing the property keeps it from affecting later tests.
    System.clearProperty(_ENABLED);
  }

  @Test
  public void forcedViewIdIsTakenKeptAndCleared() throws IOException {
    // The request still renders the home view, but the forced view id is taken from the parameter.
    String page = _get("home.xhtml?forceViewId=/other.xhtml");
    assertTrue(page, page.contains("Home view"));
    assertTrue(page, page.contains("Forced view id: /other.xhtml"));
    assertTrue(_LOG.lines.toString(), _LOG.lines.contains("Forced view id is set to: /other.xhtml"));
    assertTrue(_LOG.lines.toString(),
               _LOG.lines.contains("Forced ViewDeclarationFactory instance: com.sun.faces.application.view.FaceletViewHandlingStrategy"));

    // With no parameter, the forced id is still shown because it was kept in the session.
    page = _get("other.xhtml");
    assertTrue("kept in the session: " + page, page.contains("Forced view id: /other.xhtml"));

    _LOG.lines.clear();
    // An empty forceViewId clears the forced id, and nothing is logged.
    page = _get("home.xhtml?forceViewId=");
    assertTrue("cleared: " + page, page.contains("Forced view id: </p>") && page.contains("In the session: </p>"));
    assertEquals("nothing forced", 0, _LOG.lines.size());
  }

  @Test
  public void systemPropertyGoesBeforeTheContextParameter() throws IOException {
    // With the property set to "false", the same forceViewId request is ignored.
    System.setProperty(_ENABLED, "false");
    String page = _get("home.xhtml?forceViewId=/other.xhtml");
    assertTrue("ignored: " + page, page.contains("Forced view id: </p>") && page.contains("In the session: </p>"));
    assertEquals("nothing forced", 0, _LOG.lines.size());
  }

  @Test
  public void applicationScopeFlagGoesFirst() throws IOException {
    System.setProperty(_ENABLED, "true");
    // Through the filter, the application-scope flag false wins over the property true.
    _get("home.xhtml?automationFlag=false");
    String page = _get("home.xhtml?forceViewId=/other.xhtml");
    assertTrue("ignored: " + page, page.contains("Forced view id: </p>"));

    System.setProperty(_ENABLED, "false");
    _get("home.xhtml?automationFlag=true");
    page = _get("home.xhtml?forceViewId=/other.xhtml");
    assertTrue("taken: " + page, page.contains("Forced view id: /other.xhtml"));
    // The application-scoped map outlives the test on the shared server, so the empty flag removes
    // the entry before other tests run.
    _get("home.xhtml?automationFlag=");
  }

  private static String _get(String view) throws IOException {
    InputStream in = new URL("http://localhost:" + _port + "/example/faces/" + view).openStream();
    try {
      // The "\\A" delimiter reads the whole stream as one token; an empty body would make next()
      // throw NoSuchElementException.
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    } finally {
      in.close();
    }
  }

  /** Puts the automationFlag parameter into Trinidad's application-scoped map, or removes it when empty. */
  public static class AutomationFlagFilter implements Filter {
    public void init(FilterConfig filterConfig) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
      // When the parameter is absent the map is left unchanged.
      String flag = request.getParameter("automationFlag");
      if (flag != null) {
        if (flag.isEmpty()) {
          RequestContext.getCurrentInstance().getApplicationScopedConcurrentMap().remove(_ENABLED);
        } else {
          // Boolean.valueOf stores true only for "true" in any case; any other text stores false.
          RequestContext.getCurrentInstance().getApplicationScopedConcurrentMap().put(_ENABLED, Boolean.valueOf(flag));
        }
      }
      // The request always continues down the chain, whether or not the flag changed.
      chain.doFilter(request, response);
    }

    public void destroy() {
    }
  }

  /** Keeps the messages the two plug-ins log. */
  static class LogLines extends Handler {
    final List<String> lines = new ArrayList<String>();

    @Override
    public synchronized void publish(LogRecord record) {
      // Only the raw message is kept, so the tests compare against the unformatted text.
      lines.add(record.getMessage());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  }

  /**
   * The same key is used for the system property and the application-scoped map entry.
   */
  private static final String _ENABLED = "oracle.adf.view.rich.automation.ENABLED";
  private static final LogLines _LOG = new LogLines();
  private static Server _server;
  private static int _port;
}
