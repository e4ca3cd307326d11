/*
 * Holds the fixed settings of a test run: HTTPS use, host, port, context and application roots,
 * home page and title, and how alert dialogs are handled. Every field is final and set once, and
 * only code in this package can call the constructor.
 */
package oracle.adf.view.rich.automation.test;

public final class TestConfig {

  public static enum DialogDetection {
    /**
     * Alerts are detected automatically and cause the test to fail.
     */
    AUTOMATIC,
    /**
     * Test writer must check for alerts themselves.
     */
    PROGRAMMATIC
  };

  public boolean useSecureHttp() {
    return _useSecureHttp;
  }

  public String getHostName() {
    return _hostName;
  }

  /**
   * The port is kept as the string passed in; it is never parsed or range-checked here.
   */
  public String getPort() {
    return _portNumber;
  }

  public String getContextRoot() {
    return _contextRoot;
  }

  public String getAppRoot() {
    return _appRoot;
  }

  public String getHomePage() {
    return _homePage;
  }

  public String getHomePageTitle() {
    return _homePageTitle;
  }

  public DialogDetection getDialogDetection() {
    return _dialogDetection;
  }

  /**
   * Arguments map in order onto the fields, with pageName becoming the home page and pageTitle its
   * title; none is checked for null.
   */
  TestConfig(boolean useSecureHttp,
             String hostName, String portNumber,
             String contextRoot, String appRoot,
             String pageName, String pageTitle,
             DialogDetection dialogDetection) {
    _useSecureHttp = useSecureHttp;
    _hostName = hostName;
    _portNumber = portNumber;
    _contextRoot = contextRoot;
    _appRoot = appRoot;
    _homePage = pageName;
    _homePageTitle = pageTitle;
    _dialogDetection = dialogDetection;
  }

  private final boolean _useSecureHttp;
  private final String _hostName;
  private final String _portNumber;
  private final String _contextRoot;
  private final String _appRoot;
  private final String _homePage;
  private final String _homePageTitle;
  private final DialogDetection _dialogDetection;

}
