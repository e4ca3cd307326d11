package oracle.adf.view.rich.automation.test.selenium;

import java.util.logging.Logger;

import oracle.adf.view.rich.automation.selenium.RichAlert;
import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.TestConfig;

import org.openqa.selenium.Alert;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * A RichWebDriverTest represents a test concretion on a particular browser configuration 
 * using full WebDriver API.
 */
public class RichWebDriverTest extends BaseRichWebDriverTest {
   
  /**
   * This constructor is now deprecated -- to construct a RichWebDriverTest you 
   * must pass in a config as a param. If you no longer want to have a deprecation
   * warning but still want to ignore any env .properties setup, simply construct 
   * with an instance of TestConfig<br /><br />
   * 
   * Also note that this other alternative does not have as many configuration 
   * options available since the JVM level properties are ignored if passing in the 
   * TestConfig. 
   */
  @Deprecated
  public RichWebDriverTest() {
  }
  
  public RichWebDriverTest(TestConfig config) {
    super(config);
  }

  /**
   * This future hook method gets called before each individual test is configured. 
   * Unlike a typical @Before function, the browser configuration settings will 
   * correctly already have been read in and taken effect.
   */
  @Override
  protected void onSetUp() {
    _LOG.finest("Executing onSetup");
    Browser browser = getBrowser();
    
    // reuse an existing browser instance across tests?
    boolean cachingEnabled = isBrowserCachingEnabled() && browser.getBrowserType().isCachable();
    _webDriver = cachingEnabled ?          
      // reuse a cached browser
      getWebDriverManager().getInstance(browser) : 
      // start a new driver
      getWebDriverManager().getNewInstance(browser);
      
    // Runs after _webDriver is assigned, so the dialog manager is bound to the driver this test
    // actually uses.
    refreshDialogManager();
    
    _LOG.info("Webdriver client started");
  }

  @Override
  public WebDriver getWebDriver() {
    return _webDriver;
  }
  
  public RichAlert getAlert() {
    _LOG.fine("Executing getAlert.");
    final WebDriverWait wait = createAdfRichWebDriverWait(getTimeout());
    // This blocks until an alert is present and throws once getTimeout() is exceeded.
    Alert rawAlert = wait.until(ExpectedConditions.alertIsPresent());
    return new RichAlert(getWebDriver(), rawAlert, this.isUsingAutomaticDialogDetection());
  }

  @Override
  protected CachingWebDriverManager getWebDriverManager() {
    _LOG.finest("Getting webDriverManager");
    // The manager is created lazily and kept in a static field. This shares it across all
    // instances in the JVM so cached browsers can be reused between tests. The lazy check is not
    // synchronized.
    if (_webDriverManager == null) {
      _webDriverManager = buildWebDriverManager();
    }
    return (CachingWebDriverManager) _webDriverManager;
  }


  @Override
  protected CachingWebDriverManager buildWebDriverManager() {
    _LOG.finest("Building webDriverManager");
    return new CachingWebDriverManager();
  }
  
  private WebDriver _webDriver;
  private static final Logger _LOG = Logger.getLogger(RichWebDriverTest.class.getName());

}
