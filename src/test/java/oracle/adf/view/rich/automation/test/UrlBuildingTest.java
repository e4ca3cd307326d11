/*
 * Checks how a TestConfig, and the deprecated static host, port and protocol on TestBase, combine
 * into a page URL. The nested UrlTest subclass reaches buildUrl without starting a browser. The
 * statics are shared by every test, so each test resets them afterwards.
 */
package oracle.adf.view.rich.automation.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

/**
 * Configuring a run and building the page URL, through TestBase.buildUrl as a test calls it.
 */
public class UrlBuildingTest {

  @After
  public void resetLegacyStatics() {
    // Null means unset. Without this reset, a host set by one test would leak into the URL of the
    // next.
    TestBase.setHost(null);
    TestBase.setPort(null);
    TestBase.setHttpProtocol(null);
  }

  @Test
  public void defaultConfigPointsAtTheLocalTestApplication() {
    TestConfig config = TestConfigBuilder.defaultConfig();
    assertEquals("localhost", config.getHostName());
    assertEquals("9080", config.getPort());
    assertNull(config.getHomePage());
    assertEquals(TestConfig.DialogDetection.PROGRAMMATIC, config.getDialogDetection());
    // The default parts join as protocol, host:port, context root adf-richclient-test, app root
    // faces, then the page.
    assertEquals("http://localhost:9080/adf-richclient-test/faces/page.jspx", new UrlTest(config).buildUrl("page.jspx"));
  }

  @Test
  public void builderSetsEveryPartAndSkipsEmptyOnes() {
    // defaultBuilder presets only the context root and the app root, so a config built straight
    // from it has no host.
    TestConfig preset = TestConfigBuilder.defaultBuilder().build();
    assertNull("the default builder presets only the roots", preset.getHostName());
    assertEquals("faces", preset.getAppRoot());

    TestConfig config = new TestConfigBuilder().setHostName("localhost").setPort("9080")
      .setContextRoot("").setAppRoot("app").setHomePage("home").setHomePageTitle("Home")
      .setDialogDetection(TestConfig.DialogDetection.AUTOMATIC).build();
    assertEquals(TestConfig.DialogDetection.AUTOMATIC, config.getDialogDetection());
    // The empty context root is dropped rather than leaving a double slash, which gives /app/home.
    assertEquals("http://localhost:9080/app/home", new UrlTest(config).buildUrl("home"));
    // A page other than the configured home page is appended in the same way.
    assertEquals("http://localhost:9080/app/other.jspx", new UrlTest(config).buildUrl("other.jspx"));
    try {
      // The setter itself throws, before build is reached.
      new TestConfigBuilder().setHostName(null);
      fail("a null host name is refused");
    } catch (NullPointerException expected) {
    }
  }

  @Test
  public void configuredProtocolHostAndPortStandUntilTheStaticsAreSet() {
    TestConfig config = TestConfigBuilder.defaultBuilder().setUseSecureHttp(true).setHostName("server.example")
      .setPort("8443").setHomePage("home").build();
    // setUseSecureHttp switches the protocol to https.
    assertEquals("https://server.example:8443/adf-richclient-test/faces/home", new UrlTest(config).buildUrl("home"));
    TestBase.setHttpProtocol("http://");
    assertEquals("http://server.example:8443/adf-richclient-test/faces/home", new UrlTest(config).buildUrl("home"));
    // a config with neither host nor port takes the static defaults
    assertEquals("http://localhost:9080/page.jspx", new UrlTest(TestConfigBuilder.nullConfig()).buildUrl("page.jspx"));
  }

  @Test
  public void deprecatedStaticHostAndPortOverrideTheConfig() {
    // Static host and port replace the config's, while its roots stay.
    TestBase.setHost("server.example");
    TestBase.setPort("7001");
    assertEquals("http://server.example:7001/adf-richclient-test/faces/page.jspx",
                 new UrlTest(TestConfigBuilder.defaultConfig()).buildUrl("page.jspx"));
  }

  @Test
  public void missingHostOrPageFails() {
    UrlTest test = new UrlTest(TestConfigBuilder.defaultConfig());
    try {
      test.buildUrl(null);
      fail("no page");
    } catch (IllegalStateException expected) {
      assertEquals("Invalid TestConfig used. PAGE NAME cannot be null or empty.", expected.getMessage());
    }
    // An empty static host still overrides the config's localhost and is then refused. Only null
    // counts as unset.
    TestBase.setHost("");
    try {
      test.buildUrl("page.jspx");
      fail("no host");
    } catch (IllegalStateException expected) {
      assertEquals("Invalid TestConfig used. HOST NAME cannot be null or empty.", expected.getMessage());
    }
  }

  /** A TestBase as a subclass sees it, for its URL building only. */
  static class UrlTest extends TestBase {
    UrlTest(TestConfig config) {
      super(config);
    }

    /**
     * Made public so that the tests in this class can call it. It delegates unchanged.
     */
    @Override
    public String buildUrl(String pageName) {
      return super.buildUrl(pageName);
    }

    /**
     * The lifecycle hooks do nothing, because this helper only builds URLs and never opens a
     * browser.
     */
    @Override
    protected void startupTest(String appRoot, String contextName) {
    }

    @Override
    protected void startupTest() {
    }

    @Override
    protected void onSetUp() {
    }

    @Override
    protected void onTearDown() {
    }

    @Override
    protected void onShutdownBrowser() {
    }
  }
}
