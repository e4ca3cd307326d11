/*
 * Builds the Firefox WebDriver for the automation tests by overriding hooks of the base manager.
 * createFirefoxDriver sets up capabilities (marionette off, unexpected alerts ignored, logging
 * applied by setLogging). It then builds a RichFirefoxProfile with longer script timeouts and
 * native events unless a system property turns them off. Finally it launches Firefox from the
 * browser's executable path, or from a default binary when no path is given.
 */
package oracle.adf.view.rich.automation.test.selenium;

import java.io.File;
import java.util.logging.Logger;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.UnexpectedAlertBehaviour;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxBinary;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.RichFirefoxProfile;
import org.openqa.selenium.remote.DesiredCapabilities;

public class WebDriverManager extends BaseWebDriverManager
{

  /**
   * Create new FirefoxDriver using a RichFirefoxProfile.
   */
  @Override
  protected WebDriver createFirefoxDriver(Browser browser)
  {
    _LOG.fine("Creating RichFirefoxProfile and DesiredCapabilities for FirefoxDriver.");    
    DesiredCapabilities cpb = DesiredCapabilities.firefox();
    cpb.setCapability("marionette", false);
    cpb.setCapability("unexpectedAlertBehaviour", 
                                                UnexpectedAlertBehaviour.IGNORE);
    // Applying the logging settings to the capabilities
    cpb = setLogging(cpb);
    _LOG.fine("DesiredCapabilities created");

    FirefoxProfile profile = new RichFirefoxProfile();
    
    // Lets page and chrome scripts run for up to 120 seconds before Firefox treats them as
    // unresponsive.
    profile.setPreference("dom.max_script_run_time", 120);
    profile.setPreference("dom.max_chrome_script_run_time", 120);
    if (_enableFirefoxNativeEvents()) {
      profile.setEnableNativeEvents(true);      
    }

    _LOG.fine("FirefoxProfile created");    
    String executable = browser.getExecutable();
    FirefoxDriver driver = null;
    // A null executable leaves the default FirefoxBinary to locate Firefox; otherwise the given
    // path is launched.
    if (executable != null) {
      _LOG.fine("Creating new FirefoxDriver using browser " +
               "executable provided: " + executable);
      FirefoxBinary ffb = new FirefoxBinary(new File(executable));
      driver = new FirefoxDriver(ffb, profile, cpb);
    }
    else {
      _LOG.fine("Creating new FirefoxDriver using new FirefoxBinary");
      driver = new FirefoxDriver(new FirefoxBinary(), profile, cpb);
    }
    return driver;
  }
    
  @Override
  protected void setDefaultNativeEvents(FirefoxProfile fp) {
    // This hook always turns native events on, whatever the system property read by
    // _enableFirefoxNativeEvents says.
    fp.setEnableNativeEvents(true);
  }

  private boolean _enableFirefoxNativeEvents() {
    // Only "false", in any letter case, disables native events: "FALSE" disables them, while an
    // unset property (null) or "no" leaves them enabled.
    boolean enabled = !"false".equalsIgnoreCase(System
                                                        .getProperty(ENABLE_FIREFOR_NATIVE_EVENTS));
    if (enabled) {
      _LOG.info("Test running on Firefox will have native events ENABLED.");
    } else {
      _LOG.info("Test running on Firefox will have native events DISABLED.");
    }
    return enabled;
  }

  public static final String ENABLE_FIREFOR_NATIVE_EVENTS = 
    "enable.firefox.native.events";

  private static final Logger _LOG = 
    Logger.getLogger(WebDriverManager.class.getName());

}
