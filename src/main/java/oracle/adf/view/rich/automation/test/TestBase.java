package oracle.adf.view.rich.automation.test;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.openqa.selenium.Platform;

/**
 * Base class for all of the tests.
 */
public abstract class TestBase extends Verify {

  /** Constructor that sets the default test config. */
  public TestBase() {
    this(TestConfigBuilder.defaultConfig());
  }

  /**
   * Constructor that sets the test config.
   *
   * @param config Test config for test.
   */
  public TestBase(TestConfig config) {
    _testConfig = config;
  }

  /**
   * Startup the tests. This method is invoked only once prior to running the test methods.
   * The startup configures the tests to run against the named application.
   *
   * @param appRoot Application name accessed at the root.
   * @param contextName Application context name accessed at the root.
   *
   * @see #setUp
   */
  protected abstract void startupTest(String appRoot, String contextName);

  /**
   * Startup the tests. This method is invoked only once prior to running the test methods.
   *
   * @see #setUp
   */
  protected abstract void startupTest();

  /**
   * Setup of each test method. A test method may choose to run through all of the tests but make individual
   * assertions for each test. The setup has to ensure that an error is thrown if a previous failure is
   * detected.
   */
  @Before
  public void setUp() {
    // Log prior test if any:
    String previousTestName = _getPreviousTest();

    if (_LOG.isLoggable(Level.FINE)) {
      _LOG.fine("Previous JUnit test: " + previousTestName);
    }

    // Log the test to be run:
    String testName = getTestMethodName();

    if (_LOG.isLoggable(Level.FINE)) {
      _LOG.fine("Running JUnit test: " + testName);
    }

    // Kill browser processes left open by previous test if any, unless caching is enabled:
    if (!isBrowserCachingEnabled()) {
      // Captured once per JVM in a static, before the first test opens a browser. Every later
      // setUp compares against this snapshot, so browsers the user already had open are left
      // alone.
      if (_initialBrowserProcessCounts == null) {
        // First time through save the initial browser process counts so that
        // we can potentially kill any non-initial processes that may be left
        // open after any future test:

        _initialBrowserProcessCounts = _getCurrentBrowserProcessCounts();
      }

      // Cleanup non-initial browser processes left open by previous test:
      int numberOfBrowserProcessesKilled = _killNonInitialBrowserProcesses(_initialBrowserProcessCounts);

      // Any kill means the previous test left a browser behind. setUp fails, so that test's result
      // is flagged rather than this one running in a dirty state.
      if (numberOfBrowserProcessesKilled > 0) {
        // Given the number of proccesses killed something went wrong with the prior test, notify user:
          _LOG.warning("***********************************************");
          _LOG.warning("******* POTENTIALLY INVALID TEST RESULT *******");
          _LOG.warning("***********************************************");

        if (_LOG.isLoggable(Level.WARNING)) {
          _LOG.warning("The previous test " + previousTestName + " appears to have failed because an unexpected " +
                       "number of browser processes were left open: " + numberOfBrowserProcessesKilled + "!");
        }

        _LOG.warning("Investigate why the previous test prevented the browser from closing.");
        throw new IllegalStateException("Invalid browser process state; previous test did not have a " +
                                        "successful browser close.");
      }
    }

    // The active flag is set only after onSetUp returns. If onSetUp throws, shutdownBrowser will
    // later skip onShutdownBrowser.
    onSetUp();

    // Flag that you've started a browser instance:
    _isBrowserInstanceActive = true;
  }

  /**
   * Cleanup of each test method.
   */
  @After
  public void tearDown() {
    // Skipped when shutdown is disabled; the browser then stays active and the next setUp's
    // onSetUp runs again regardless.
    if (_shutDownBrowserOnTearDown) {
      shutdownBrowser(null);
    }

    onTearDown();

    // Log the test just completed:
    String testName = getTestMethodName();

    if (_LOG.isLoggable(Level.FINE)) {
      _LOG.fine("JUnit test completed: " + testName);
    }

    // Recorded last, so the next setUp can name this test if it left browsers open. If onTearDown
    // throws, the previous name is not updated.
    _setPreviousTest(testName);
  }

  /**
   * Enable/disable browser caching.  When caching is not enabled, at setup time, the code will
   * kill browser processes started as a result of previous test invocation to ensure clean
   * state for the new test invocation.  Enabling caching allows the new test invocation to
   * reuse the previously opened browser and thus avoid browser startup time.  This method
   * should be called from the base test subcless constructor.
   *
   * @param enable set to true to have the browser be cached and set to false to disable
   *  caching.
   */
  public void enableBrowserCaching(boolean enable) {
    _enableBrowserCaching = enable;
  }

  /**
   * Set the instance of <code>ScreenShotReporter</code> to use.
   *
   * @param screenShotReporter instance of <code>ScreenShotReporter</code> to use.
   */
  public void setScreenShotReporter(ScreenShotReporter screenShotReporter) {
    _screenShotReporter = screenShotReporter;
  }

  /**
   * Get whether to shut down the browser on tearDown (at the end of each test method).
   * Defaults to <code>true</code>.
   *
   * @return whether to shutdown the browser on tearDown (at end of each test method).
   */
  public boolean getShutDownBrowserOnTearTown() {
    return _shutDownBrowserOnTearDown;
  }

  /**
   * Set whether to shut down the browser on tearDown (at the end of each test method).
   * You might want to call this if multiple test methods should reuse the same browser
   * instance.
   *
   * <p><b>Note:</b> In such a case, you must remember to call 'shutdownBrowser' yourself
   * at the end of your suite of test methods.
   *
   * <p><b>Note:</b> This method should get called (quite likely several times) from your
   * whole set of tests' <code>@BeforeClass</code> method.  You can remember what the original
   * setting was by accessing <code>getShutDownBrowserOnTearTown</code> and then calling
   * <code>setShutDownBrowserOnTearDown</code> accordingly from your whole suite of tests'
   * <code>@AfterClass</code> method.
   *
   * <p><b>Note:</b> Calling <code>setShutDownBrowserOnTearDown(false)</code> from a test
   * method or from your per-test @Before method could be a mistake because when it comes
   * time to teardown, you might not know which is the last test method that's going to run
   * and so you might not be able to call <code>setShutDownBrowserOnTearDown(true)</code>
   * at the right time.
   *
   * @param value <code>true</code> if you want to close the browser when you teardown the
   *  test (which is the default), or <code>false</code> if you don't.
   */
  public void setShutDownBrowserOnTearDown(boolean value) {
    _shutDownBrowserOnTearDown = value;
  }

  /**
   * Get whether the whole automation run was aborted.
   *
   * @return whether the whole automation run was aborted.
   */
  public boolean isAutomationRunAborted() {
    return _automationRunAborted;
  }

  /**
   * Set the browser instance to use for the test.
   * If no browser is set, <code>getBrowser</code> determines one
   * from the <code>selenium.browser</code> system property or,
   * failing that, uses the default browser for the operating system.
   * See BrowserFactory for more details.
   *
   * @param browser Browser instance to use.
   */
  public void setBrowser(Browser browser) {
    _browser = browser;
  }

  /**
   * Get the browser instance specified for the test.
   * This method uses the <code>selenium.browser</code>
   * system property to determine what browser instance to
   * create in order to run the tests, falling back to the
   * default browser for the operating system when the
   * property is not set.
   *
   * @return Browser to use for the test.
   *
   * @see oracle.adf.view.rich.automation.test.BrowserFactory#getBrowserFromSeleniumString(String, String)
   * @see #setBrowser
   */
  public Browser getBrowser() {
    // Lazily chosen once and cached. A later change to the selenium.browser property has no effect
    // once a browser is set.
    if (_browser == null) {
      // Use browser specified using system property:
      String browserSystemProperty = System.getProperty("selenium.browser");
      if (browserSystemProperty == null) {
        _LOG.fine("Getting default browser for operating system");
        _browser = BrowserFactory.getInstance().getDefaultBrowserForOperatingSystem();
      } else {
        _LOG.fine("Getting browser from system property");
        _browser = BrowserFactory.getInstance().getBrowserFromSeleniumString("system-property", browserSystemProperty);
      }
    }

    return _browser;
  }

  /**
   * Shutdown any existing browser instance. Subclasses
   * are responsible for maintaining their own shutdown lifecycle,
   * to be implemented in onShutdownBrowser below.
   *
   * @param captureScreenShot If true, then ensure that a screenshot is taken when the browser is closed.
   */
  public void shutdownBrowser(Boolean captureScreenShot) {
    // Only shutdown a browser if you have an active instance:
    if (!_isBrowserInstanceActive) {
      return;
    }

      try {
        if (Boolean.TRUE.equals(captureScreenShot)) {
          takeScreenShot();
        }
        onShutdownBrowser();
      } catch (Throwable t) {
        // Ignore exceptions to keep browser closing robust.
        t.printStackTrace();
      } finally {
        _isBrowserInstanceActive = false;
      }
  }

  /**
   * Startup the browser instance for the test to use.
   *
   * @see #onSetUp
   * @see #shutdownBrowser(Boolean)
   */
  public void startBrowser() {
    // Only startup a browser if you don't already have an active instance:
    if (_isBrowserInstanceActive) {
      return;
    }

    // Client tests are responsible for creating their specific
    // subclass browser instance:
    onSetUp();

    // Flag that you've started a browser instance:
    _isBrowserInstanceActive = true;
  }

  /**
   * Get test method that's currently running.
   *
   * @return name of running test method.
   */
  public String getTestMethodName() {
    String className = this.getClass().getName();
    // Falls back to the class name alone when no method name was set, for example "a.b.MyTest" or
    // "testX(a.b.MyTest)".
    return (_testMethodName == null) ? className : (_testMethodName + "(" + className + ")");
  }

  /**
   * Set test method that's currently running.
   *
   * @param name name of test method.
   */
  public void setTestMethodName(String name) {
    _testMethodName = name;
  }

  /**
   * Get test configuration in use.
   *
   * @return test configuration.
   */
  public final TestConfig getTestConfig() {
    return _testConfig;
  }

 /**
  * Get the application name being tested.
  *
  * @return application name.
  */
  @Deprecated
  public String getAppRoot() {
    return _testConfig.getAppRoot();
  }

  /**
   * Get the application context name being deployed as server.
   *
   * @return context name.
   */
  @Deprecated
  public String getContextRoot() {
    return _testConfig.getContextRoot();
  }

  /**
   * Get the home page to be tested.
   *
   * @return home page.
   */
  @Deprecated
  public final String getHomePage() {
    return _testConfig.getHomePage();
  }

  /**
   * Get the title of the home page.
   *
   * @return title of home page.
   */
  @Deprecated
  public final String getHomePageTitle() {
    return _testConfig.getHomePageTitle();
  }

  /**
   * Set the protocol used to run the tests: http or https.
   *
   * @param httpProtocol Either http or https protocol.
   */
  @Deprecated
  public static void setHttpProtocol(String httpProtocol) {
    _httpProtocol = httpProtocol;
  }

  /**
   * Get the protocol used to run the tests.
   *
   * @return HTTP protocol (http or https).
   */
  @Deprecated
  public static String getHttpProtocol() {
    return _httpProtocol == null ? _DEFAULT_PROTOCOL : _httpProtocol;
  }

  /**
   * Sets the host name of the machine on which the server is running.
   *
   * @param host Host name of the server being used.
   */
  @Deprecated
  public static void setHost(String host) {
    _host = host;
  }

  /**
   * Get the host name of the machine on which the server is running.
   *
   * @return host name of the server being used.
   */
  @Deprecated
  public static String getHost() {
    return _host == null ? _DEFAULT_HOSTNAME : _host;
  }

  /**
   * Sets the server port number.
   *
   * @param port Server port number.
   */
  @Deprecated
  public static void setPort(String port) {
    _port = port;
  }

  /**
   * Get the server port number.
   *
   * @return Server port number.
   */
  @Deprecated
  public static String getPort() {
    return _port == null ? _DEFAULT_PORT : _port;
  }

  /**
   * Captures a screenshot of the desktop and saves it in the png format in a screenShotFile.
   *
   * @param screenShotFile file to hold the screen shot
   *
   * @return a BufferedImage which contains the screen shot in png format
   *
   * @throws AWTException if the screen shot cannot be captured
   * @throws IOException if the screen shot cannot be saved into the screenShotFile
   */
  public BufferedImage captureScreenShot(File screenShotFile) throws AWTException, IOException {
    // Robot captures the local desktop, which would not show a remote browser.
    if (isRemoteBrowser()) {
      throw new IllegalStateException("Remote browsers are not supported by this method");
    }

    // Captures only the primary screen size from origin 0,0.
    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle screenBounds = new Rectangle(0, 0, screenDim.width, screenDim.height);

    Robot robot = new Robot();
    BufferedImage image = robot.createScreenCapture(screenBounds);
    ImageIO.write(image, "png", screenShotFile);

    return image;
  }

  /**
   * Convenience method to take a screen shot and save it into a file.
   * Files are saved inside the directory specified via the selenium.screenshot.dir
   * system property defaulting to target/screenshots (relative to the current
   * working directory).
   *
   * @return file which contains the screen shot, or null if it could not be captured
   *
   * @see #captureScreenShot(File)
   */
  public File takeScreenShot() {
    try {
      _LOG.fine("Attempting to capture a screen shot...");

      String screenShotsDirectory = 
        System.getProperty(_SCREEN_SHOT_DIR, _DEFAULT_SCREEN_SHOT_DIR);
      // Runs only on the first screenshot per JVM and deletes everything already in the directory,
      // not just images.
      _initScreenShotDirectory(screenShotsDirectory);

      // Names are made unique by milliseconds; two shots in the same millisecond overwrite each
      // other.
      String fileName = _IMAGE_FILE_NAME_PREFIX + System.currentTimeMillis() + _IMAGE_FILE_NAME_EXTN;
      String filePathAndName = screenShotsDirectory + File.separator + fileName;

      File screenShotFile = new File(filePathAndName);
      // Creates the parent directories only, so ImageIO.write can create the file itself.
      screenShotFile.getParentFile().mkdirs();
      BufferedImage image = captureScreenShot(screenShotFile);

      if (_screenShotReporter != null) {
        _screenShotReporter.addScreenShotFile(screenShotFile);
      }

      _writeScreenShotForServer(fileName, image);

      if (_LOG.isLoggable(Level.FINE)) {
        _LOG.fine("Captured a screen shot at '" + screenShotFile + "', screenShotReporter used is: " + _screenShotReporter);
      }

      return screenShotFile;

    } catch (Exception e) {
      _LOG.log(Level.WARNING, "Failed to capture a screen shot.", e);
      return null;
    }
  }

  /**
   * Builds the URL string for the given page name.
   *
   * <p>The default implementation calls the __buildUrl for the default URL implementation, providing
   * this test case and the configured test configuration.  Subclasses will generally not override this method,
   * in favor of either passing along an alternative URL implementation, or simply passing a full url.
   *
   *
   * @param pageName the name of the page to open.
   * @return The URL string, never null.
   * @see UrlFactories#__buildUrl
   */
  protected String buildUrl(String pageName) {
    return UrlFactories.__buildUrl(_handleLegacyHostPortApi(_testConfig, pageName), this);
  }

  /**
   * Returns true if and only if browser caching is enabled.
   *
   * @return whether browser caching is enabled.
   */
  protected final boolean isBrowserCachingEnabled() {
    return _enableBrowserCaching;
  }

  /**
   * Setup the client test to run. The test at this point has accessed
   * the target page and is ready to the test steps.
   *
   * @see #setUp
   */
  protected abstract void onSetUp();

  /**
   * Cleanup the client test.
   *
   * @see #onSetUp
   */
  protected abstract void onTearDown();

  /**
   * Shutdown the browser.  This is called from <code>shutdownBrowser</code>
   * when a browser instance is active.
   *
   * @see #shutdownBrowser(Boolean)
   * @see #startBrowser()
   */
  protected abstract void onShutdownBrowser();

  /**
   * Return true if the browser used to run the test runs remotely.
   *
   * @return true if running remote
   */
  protected boolean isRemoteBrowser() {
    // Before getBrowser has ever run, _browser is null and the browser is treated as local.
    return (_browser != null) ? _browser.isRemoteBrowser() : false;
  }

  /**
   * Returns <code>true</code> if running Linux.
   *
   * @return <code>true</code> if running Linux.
   */
  protected boolean isLinux() {
    if (isRemoteBrowser()) {
      // For remote browsers the platform comes from the browser, not from the machine running the
      // tests.
      return (_browser.getPlatform() == Platform.LINUX || _browser.getPlatform() == Platform.UNIX);
    }

    // "nix" and "nux" match names like Linux and other Unix-style names. On macOS, names such as
    // "mac os x" contain neither.
    String os = System.getProperty("os.name").toLowerCase();
    return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);
  }

  /**
   * Returns <code>true</code> if running Mac.
   *
   * @return <code>true</code> if running Mac.
   */
  protected boolean isMac() {
    if (isRemoteBrowser()) {
      return (_browser.getPlatform() == Platform.MAC);
    }

    String os = System.getProperty("os.name").toLowerCase();
    return (os.indexOf("mac") >= 0);
  }

  /**
   * Return <code>true</code> if running Windows.
   *
   * @return <code>true</code> if running Windows.
   */
  protected boolean isWindows() {
    if (isRemoteBrowser()) {
      return (_browser.getPlatform() == Platform.WIN8 || _browser.getPlatform() == Platform.WINDOWS ||
              _browser.getPlatform() == Platform.VISTA || _browser.getPlatform() == Platform.XP);
    }

    String os = System.getProperty("os.name").toLowerCase();
    // Also matches any OS name that happens to contain "win".
    return (os.indexOf("win") >= 0);
  }

  /**
   * Return <code>true</code> if the test is currently running using the Firefox browser.
   *
   * @return <code>true</code> if the test is currently running using the Firefox browser.
   */
  protected boolean isFirefox() {
    Browser browser = getBrowser();
    return ((browser != null) ? Browser.BrowserType.FIREFOX.equals(browser.getBrowserType()) : false);
  }

  /**
   * Return <code>true</code> if the test is currently running with Firefox using the geckodrive and Marionette.
   * This also checks that Firefox is being used.
   *
   * @return <code>true</code> if the test is currently running using the Firefox browser with geckodriver
   * and Marionette.
   */
  protected boolean isFirefoxGeckoDriver() {
    if (!this.isFirefox()) {
      return false;
    }

    String browserVersion = getBrowser().getBrowserVersion();

    // Rejects null and one-character versions before splitting, such as "5".
    if (browserVersion == null || browserVersion.length() < 2) {
      _LOG.log(Level.WARNING, "Unable to parse firefox version: " + browserVersion);
      return false;
    }

    // split always returns at least one element for a non-empty string, so the length check below
    // never trips. Only the leading part is parsed; "47.0.1" gives 47.
    String[] versions = browserVersion.split("\\.");

    if(versions.length < 1) {
      _LOG.log(Level.WARNING, "Unable to parse firefox version: " + browserVersion);
      return false;
    }

    try {
      int majorVer = Integer.parseInt(versions[0]);
      // Firefox must be greater than version 46 when running with the geckodriver
      // and Marionette.
      return majorVer > 46;
    } catch (NumberFormatException e) {
      _LOG.log(Level.WARNING, "Unable to parse firefox version: " + browserVersion);
      return false;
    }

  }

  /**
   * Return <code>true</code> if the test is currently running using the Google Chrome browser.
   *
   * @return <code>true</code> if the test is currently running using the Google Chrome browser.
   */
  protected boolean isGoogleChrome() {
    Browser browser = getBrowser();
    return ((browser != null) ? Browser.BrowserType.CHROME.equals(browser.getBrowserType()) : false);
  }

  /**
   * Return <code>true</code> if the test is currently running using the Internet Explorer browser.
   *
   * @return <code>true</code> if the test is currently running using the Internet Explorer browser.
   */
  protected boolean isInternetExplorer() {
    Browser browser = getBrowser();
    return ((browser != null) ? Browser.BrowserType.INTERNET_EXPLORER.equals(browser.getBrowserType()) : false);
  }

  /**
   * Return <code>true</code> if the test is currently running using the Edge browser.
   *
   * @return <code>true</code> if the test is currently running using the Edge browser.
   */
  protected boolean isEdge() {
    Browser browser = getBrowser();
    return ((browser != null) ? Browser.BrowserType.EDGE.equals(browser.getBrowserType()) : false);
  }

  /**
   * Return <code>true</code> if the test is currently running using the Safari browser.
   *
   * @return <code>true</code> if the test is currently running using the Safari browser.
   */
  protected boolean isSafari() {
    Browser browser = getBrowser();
    return ((browser != null) ? Browser.BrowserType.SAFARI.equals(browser.getBrowserType()) : false);
  }

  /**
   * Return <code>true</code> if the test is currently running using the Phantom JS browser.
   *
   * @return <code>true</code> if the test is currently running using the Phantom JS browser.
   */
  protected boolean isPhantomJs() {
    Browser browser = getBrowser();
    return ((browser != null) ? Browser.BrowserType.PHANTOMJS.equals(browser.getBrowserType()) : false);
  }

  /**
   * Return <code>true</code> if the test is currently running using a web kit derivative browser.
   *
   * @return <code>true</code> if the test is currently running using a web kit derivative browser.
   */
  protected boolean isWebKit() {
    return (isSafari() || isGoogleChrome());
  }

  /**
   * Return <code>true</code> if the test is currently running using the Android mobile browser.
   *
   * @return <code>true</code> if the test is currently running using the Android mobile browser.
   */
  protected boolean isAndroid() {
    Browser browser = getBrowser();
    return ((browser != null) ? Browser.BrowserType.ANDROID_BROWSER.equals(browser.getBrowserType()) : false);
  }

  /**
   * Return <code>true</code> if the test is currently running using an IOS mobile browser.
   *
   * @return <code>true</code> if the test is currently running using an IOS mobile browser.
   */
  protected boolean isIOS() {
    Browser browser = getBrowser();
    return ((browser != null) ? Browser.BrowserType.IOS_SAFARI.equals(browser.getBrowserType()) : false);
  }

  /** Invoked when you need to guarantee that the browser is brought to front. */
  protected void bringBrowserToFront() {
    // Default implementation does nothing.
  }

  /** Invoked when you need to guarantee that no browser windows are left open. */
  protected void makeSureBrowserWindowsAreClosed() {
    if (isMac() && isSafari() && !isRemoteBrowser()) {
      try {
        // Closes every Safari window through AppleScript, and runs only for a local browser on
        // macOS.
        String[] commandTokens = {"/usr/bin/osascript", "-e","tell application \"Safari\"\n  repeat the number of windows times\n    close window 1\n  end repeat\nend tell"};
        _runShellCommand(commandTokens);
      }
      catch (Exception e) {
        _LOG.log(Level.SEVERE, "Unable to execute shell command.", e);
      }
    }
  }

  private String _getPreviousTest() {
    String result = null;
    // Locks on the current String object. Because _setPreviousTest replaces that object, two
    // threads can hold different monitors, so this does not serialize access.
    synchronized (_previousTest) {
      result = _previousTest;
    }

    return result;
  }

  private void _setPreviousTest(String previousTest) {
    // Null is rejected because the synchronized blocks lock on _previousTest and would throw on
    // null.
    if (previousTest == null) {
      throw new IllegalArgumentException("previousTest cannot be null!");
    }

    synchronized (_previousTest) {
      _previousTest = previousTest;
    }
  }

  private Map<String, Integer> _getCurrentBrowserProcessCounts() {
    Map<String, Integer> browserProcessCounts = new HashMap<String, Integer>();

    // Only macOS is handled; Windows and Linux give an empty map, so no processes are ever counted
    // or killed there.
    if (isMac()) {
      // Use safari as default browser to close unattended instances.
      _addBrowserProcessCount("Safari", browserProcessCounts);

      // Also consider Google Chrome if it's the default browser one launching alternative browsers:
      _addBrowserProcessCount("Google Chrome", browserProcessCounts);

      // Also consider Firefox if it's the default browser one is launching alternative browsers
      _addBrowserProcessCount("firefox-bin", browserProcessCounts);
      // Both "firefox-bin" and "firefox" are tracked because the process name can be either.
      _addBrowserProcessCount("firefox", browserProcessCounts);
    }
    else if (isWindows() || isLinux()) {
    }

    return browserProcessCounts;
  }

  // Add the currently running browserApplicationName process count as the initial one:
  private void _addBrowserProcessCount(String browserApplicationName, Map<String, Integer> browserProcessCounts) {
    if (isMac()) {
      int initialBrowserProcessCount = _getBrowserProcessCount(browserApplicationName);
      browserProcessCounts.put(browserApplicationName, initialBrowserProcessCount);

      if (_LOG.isLoggable(Level.INFO)) {
        _LOG.info("Initial browser process count for " + browserApplicationName + " = " + initialBrowserProcessCount);
      }
    }
    else if (isWindows() || isLinux()) {
    }
  }

  private int _getBrowserProcessCount(String appName) {
    int browserProcessCount = 0;

    if (isMac()) {
      String[] commandTokens = {"/usr/bin/osascript", "-e","tell application \"System Events\"\n  set browserCount to count (every process whose name is \"" + appName + "\")\n  return browserCount\nend tell"};

      try {
        String result = _runShellCommand(commandTokens);
        // The script's output must be a plain integer. Any parse or execution failure leaves the
        // count at 0.
        browserProcessCount = Integer.parseInt(result, 10);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else if (isWindows() || isLinux()) {
    }

    return browserProcessCount;
  }

  // Only invoke this method on local browsers; remote browsers are skipped:
  private int _killTheLastBrowserProcesses(String browserApplicationName, int numberOfOldestProcessesToLeaveUntouched) {
    int numberOfKilledBrowserProcesses = 0;

    if (isMac() && !isRemoteBrowser()) {
      // Bounds the script loop when the count can never equal the target, for example when a
      // process refuses to die or more are being spawned.
      final int killLimit = 20; // Avoid infinite loops.

      // Kill the most recent browser processes until the initial count is reached:
      String[] commandTokens = {"/usr/bin/osascript", "-e", "tell application \"System Events\"\n  set killedCount to 0\n  set browserCount to count (every process whose name is \"" + browserApplicationName + "\")\n" +
                                "  set backToInitialCount to browserCount is equal to " + numberOfOldestProcessesToLeaveUntouched + "\n" +
                                "  repeat until backToInitialCount\n    set killedCount to killedCount + 1\n    if killedCount > " + killLimit + " then\n      return killedCount\n    end if\n" +
                                "    set processId to unix id of last process whose name is \"" + browserApplicationName + "\"\n" +
                                "    do shell script (\"kill -9 \" & processId)\n    delay 1\n    set browserCount to count (every process whose name is \"" + browserApplicationName + "\")\n" +
                                "    set backToInitialCount to browserCount is equal to " + numberOfOldestProcessesToLeaveUntouched + "\n" +
                                "  end repeat\n  return killedCount\nend tell"};

      try {
        String result = _runShellCommand(commandTokens);
        numberOfKilledBrowserProcesses = Integer.parseInt(result, 10);

        if (_LOG.isLoggable(Level.INFO)) {
          _LOG.info("Number of MAC browsers killed: " + numberOfKilledBrowserProcesses);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else if (isWindows() || isLinux()) {
    }

    return numberOfKilledBrowserProcesses;
  }

  /**
   * Sums the initial and current counts only to decide whether to take a screenshot first, while
   * the stray processes are still on screen. The kill pass then brings each application back to
   * its own initial count and returns the total killed. An empty map (any non-Mac host) always
   * returns 0.
   */
  private int _killNonInitialBrowserProcesses(Map<String, Integer> initialBrowserProcessCounts) {
    // Compute expected number of browsers based on initial browser process counts:
    int expectedBrowserCount = 0;
    for (String browserApplicationName : initialBrowserProcessCounts.keySet()) {
      expectedBrowserCount += initialBrowserProcessCounts.get(browserApplicationName);
    }

    int currentBrowserCount = 0;
    Map<String, Integer> currentBrowserProcessCounts = _getCurrentBrowserProcessCounts();
    for (String browserApplicationName : currentBrowserProcessCounts.keySet()) {
      currentBrowserCount += currentBrowserProcessCounts.get(browserApplicationName);
    }

    // Take a screen shot to enable monitoring of more than the '_initialBrowserProcessCounts' browsers:
    if (expectedBrowserCount != currentBrowserCount) {
      _LOG.info("Taking screen shot to enable monitoring non initial browser processes.");
      takeScreenShot();
    }

    int numberOfKilledBrowserProcesses = 0;
    for (String browserApplicationName : initialBrowserProcessCounts.keySet()) {
      int numberOfOldestProcessesToLeaveUntouched = initialBrowserProcessCounts.get(browserApplicationName);
      // Local-only and Mac-only. On other platforms, or with a remote browser, this returns 0, so
      // setUp never fails there.
      int killCount = _killTheLastBrowserProcesses(browserApplicationName, numberOfOldestProcessesToLeaveUntouched);

      if (killCount > 0 && _LOG.isLoggable(Level.INFO)) {
        _LOG.info("Killed " + killCount + " process(es) for browser application name \"" + browserApplicationName + "\" (originally there were " + numberOfOldestProcessesToLeaveUntouched + ").");
      }

      numberOfKilledBrowserProcesses += killCount;
    }

    if (_LOG.isLoggable(Level.FINE)) {
      _LOG.fine("Number of non initial browsers killed: " + numberOfKilledBrowserProcesses);
    }

    return numberOfKilledBrowserProcesses;
  }

  private String _runShellCommand(String[] commandTokens)
                                  throws InterruptedException, IOException {
    StringBuilder logMessage = new StringBuilder();

      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < commandTokens.length; i++) {
        if (i != 0) {
          sb.append(" ");
        }

        sb.append(commandTokens[i]);
      }

      logMessage.append("Shell command: " + sb.toString()).append("\n");
      if (_LOG.isLoggable(Level.INFO)) {
        _LOG.info("Running shell command: " + logMessage.toString());
      }

      Runtime run = Runtime.getRuntime();
      Process process = run.exec(commandTokens);

      // Waits for exit before reading either stream. A command that writes more than the pipe
      // buffer can block forever here.
      process.waitFor();

      // Collect the error stream of the finished process:
      BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
      String line;

      StringBuilder errorLines = new StringBuilder();

      while ((line = errorReader.readLine()) != null) {
        if (errorLines.length() > 0) {
          errorLines.append("\n");
        }

        errorLines.append(line);
      }
      errorReader.close();

      if (errorLines.length() > 0) {
        logMessage.append("Start of shell command error stream:").append("\n");
        logMessage.append(errorLines.toString()).append("\n");
        logMessage.append("End of shell command error stream.");

        if (_LOG.isLoggable(Level.WARNING)) {
          _LOG.warning("Error while running shell command: " + logMessage.toString());
        }
      }

      // Read after stderr. The output is trimmed so that Integer.parseInt accepts the script's
      // numeric result.
      BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      StringBuilder outputLines = new StringBuilder();
      while ((line = outputReader.readLine()) != null) {
        if (outputLines.length() > 0) {
          outputLines.append("\n");
        }

        outputLines.append(line);
      }
      outputReader.close();
      process.destroy();

      String outputLinesStr = outputLines.toString().trim();

      if (_LOG.isLoggable(Level.INFO)) {
        _LOG.info("Execution result: " + outputLinesStr);
      }

      return outputLinesStr;
  }

  private void _initScreenShotDirectory(String screenShotsDirectory) {
    if (!_screenShotsInitialized) {
      _screenShotsInitialized = true;

      File screenShotsDir = new File(screenShotsDirectory);
      screenShotsDir.mkdirs();

      // Clean up any old screen shots left in the screenshots location before you start:
      File[] oldScreenShots = screenShotsDir.listFiles();
      // listFiles returns null if the path is not a directory, for example when it exists as a
      // plain file; this line would then throw, and takeScreenShot would return null.
      int oldScreenShotCount = oldScreenShots.length;

      if (oldScreenShotCount > 0) {
        if (_LOG.isLoggable(Level.INFO)) {
          _LOG.info("Found " + oldScreenShotCount + " old screen shot(s) in the target from some past run.");
        }
      }

      for (int i = 0; i < oldScreenShotCount; i++) {
        File screenShot = oldScreenShots[i];
        String screenShotName = screenShot.getName();
        boolean success = screenShot.delete();

        if (_LOG.isLoggable(Level.INFO)) {
          _LOG.info("Success of deleting " + screenShotName + " = " + success);
        }
      }

      int newScreenShotCount = screenShotsDir.list().length;

      if (_LOG.isLoggable(Level.INFO)) {
        _LOG.info("After screen shot clean up attempt, there are " + newScreenShotCount + " old screenshot(s).");
      }
    }
  }

  private void _writeScreenShotForServer(String fileName, BufferedImage image)
                                         throws IOException {
    boolean wroteScreenShotForServer = false;

    // Also write the screen shot to the location expected by an external screen shot server.
    // Both the URL and the folder must be given explicitly; the folder location is never guessed.

    String viewScreenShotUrl = System.getProperty(_VIEW_SCREEN_SHOT_URL);
    // Both properties are required. The folder must already exist; it is never created, so a
    // mistyped path writes nothing.
    if (viewScreenShotUrl != null)  {
      String viewScreenShotFolder = System.getProperty(_VIEW_SCREEN_SHOT_DIR);
      if (viewScreenShotFolder != null) {
        File screenShotFileForServer = new File(viewScreenShotFolder);

        // Note: protect against typing errors in the given setting of the folder to prevent writing
        // images to an unknown folder location:
        if (screenShotFileForServer.exists()) {
          ImageIO.write(image, "png", new File(viewScreenShotFolder + File.separator + fileName));
          if (_LOG.isLoggable(Level.INFO)) {
            _LOG.info(viewScreenShotUrl + "/" + fileName);
          }

          wroteScreenShotForServer = true;
        }
        else {
          if (_LOG.isLoggable(Level.WARNING)) {
            _LOG.warning("*** INVALID SYSTEM PROPERTY: " + _VIEW_SCREEN_SHOT_DIR + "=\"" +
                               viewScreenShotFolder + "\".  Folder does not exist.");
          }
        }
      }
    }

    if (!wroteScreenShotForServer) {
      if (_LOG.isLoggable(Level.WARNING)) {
        _LOG.warning("Note: you can't directly see this screen shot because the admin did not " +
                           "provide a system property named \"" + _VIEW_SCREEN_SHOT_URL + "\" for the " +
                           "URL of the folder where you could see it nor a system property named \"" +
                           _VIEW_SCREEN_SHOT_DIR + "\" for the file system path where their " +
                           "screen shot server needs the files to be copied.");
      }
    }
  }

  /**
   * Reconciles the config with the deprecated static host, port, protocol, app root and context
   * root. A static host, port or protocol that was set and differs from the config wins over it,
   * and the static host and port, or their defaults, fill in where the config has none. Any
   * difference, or a page name other than the configured home page, builds a new config; otherwise
   * the instance config is returned unchanged.
   */
  private TestConfig _handleLegacyHostPortApi(TestConfig config, String pageName) {
    boolean needUpdate = false;

    String apiHostName = config.getHostName() == null ? getHost() : _host;
    String hostName = config.getHostName();
    if (apiHostName != null && !apiHostName.equals(hostName)) {
      hostName = apiHostName;
      needUpdate = true;
    }

    // Runs after the static host override, so a static "localhost" is also converted. hostName is
    // non-null here, as a config without a host takes the static host or its default.
    String convertedHostName = _convertLocalHostToIPIfNeeded(hostName);
    if (!hostName.equals(convertedHostName)) {
      hostName = convertedHostName;
      needUpdate = true;
    }

    String apiPort = config.getPort() == null ? getPort() : _port;
    String port = config.getPort();
    if (apiPort != null && !apiPort.equals(port)) {
      port = apiPort;
      needUpdate = true;
    }

    boolean useSecureHttp = config.useSecureHttp();
    boolean apiUseSecureHttp = "https://".equals(_httpProtocol);
    if (_httpProtocol != null && useSecureHttp != apiUseSecureHttp) {
      useSecureHttp = apiUseSecureHttp;
      needUpdate = true;
    }

    String apiAppRoot = getAppRoot();
    String appRoot = config.getAppRoot();
    if (apiAppRoot != null && !apiAppRoot.equals(appRoot)) {
      appRoot = apiAppRoot;
      needUpdate = true;
    }

    String apiContextRoot = getContextRoot();
    String contextRoot = config.getContextRoot();
    if (apiContextRoot != null && !apiContextRoot.equals(contextRoot)) {
      contextRoot = apiContextRoot;
      needUpdate = true;
    }

    // Any page other than the home page forces a rebuilt config, because the home page is what the
    // URL is built from.
    if (pageName != null && !pageName.equals(config.getHomePage())) {
      needUpdate = true;
    }

    if (!needUpdate) {
      return _testConfig;
    }

    // Dialog detection and home page title are always copied from the config, as there is no
    // static override for them.
    return new TestConfigBuilder()
      .setUseSecureHttp(useSecureHttp)
      .setHostName(hostName)
      .setPort(port)
      .setContextRoot(contextRoot)
      .setAppRoot(appRoot)
      .setDialogDetection(config.getDialogDetection())
      .setHomePage(pageName)
      .setHomePageTitle(config.getHomePageTitle())
      .build();
  }

  private String _convertLocalHostToIPIfNeeded(String hostName) {
    // Mobile and remote browsers run on another machine, where "localhost" would point at the
    // device itself rather than the test server. The external address of this host is used
    // instead; on failure the name stays "localhost".
    if ("localhost".equals(hostName) && (isAndroid() || isIOS() || (_browser != null && _browser.isRemoteBrowser()))) {
      try {
        // Convert localhost to IP:
        hostName = NetworkUtils.getLocalHostExternalIP();
      }
      catch (Exception e) {
        // If you can't find the external IP, assume localhost:
        hostName = "localhost";
      }
    }

    return hostName;
  }

  // These attributes relate to the individual methods on a per-method basis:
  private String _testMethodName;
  private Browser _browser;
  private ScreenShotReporter _screenShotReporter;
  /**
   * Guards against double start and double shutdown of the browser within one instance.
   */
  private boolean _isBrowserInstanceActive = false;
  private boolean _shutDownBrowserOnTearDown = true;
  private boolean _enableBrowserCaching = false;

  private final TestConfig _testConfig;

  private static final String _IMAGE_FILE_NAME_PREFIX = "img";
  private static final String _IMAGE_FILE_NAME_EXTN = ".png";
  private static final String _VIEW_SCREEN_SHOT_URL = "view.screen.shot.url";
  private static final String _VIEW_SCREEN_SHOT_DIR = "view.screen.shot.folder";
  /**
   * A relative path, so it resolves against the working directory.
   */
  private static final String _DEFAULT_SCREEN_SHOT_DIR = "target" + File.separator + "screenshots";
  private static final String _SCREEN_SHOT_DIR = "selenium.screenshot.dir";

  private static final String _DEFAULT_PROTOCOL = "http://";
  private static final String _DEFAULT_HOSTNAME = "localhost";
  private static final String _DEFAULT_PORT = "9080";

  private static final Logger _LOG = Logger.getLogger(TestBase.class.getName());

  // These attributes relate to all test methods that belong to a particular Junit Test class.
  // Null until set, so that only a value a test sets overrides its config:
  private static String _httpProtocol;
  private static String _host;
  private static String _port;
  /**
   * Static so the previous test's name survives across the new instances JUnit creates for each
   * test method.
   */
  private static String _previousTest = "n/a";
  /**
   * JVM-wide, so old screenshots are purged only once per run, not once per test.
   */
  private static boolean _screenShotsInitialized = false;

  // 'Per-Test-Case' browsers initial process counts before any browser may be opened before the first test:
  private static Map<String, Integer> _initialBrowserProcessCounts;

  private static boolean _automationRunAborted;
}
