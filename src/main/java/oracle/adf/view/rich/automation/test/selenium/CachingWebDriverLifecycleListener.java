/*
 * Declares paired before/after callbacks around three WebDriver events for a given Browser:
 * creating a new instance, recycling one, and shutting one down.
 */
package oracle.adf.view.rich.automation.test.selenium;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.WebDriver;

public interface CachingWebDriverLifecycleListener {
  /**
   * Only the Browser is passed here, because the creation pair hands the WebDriver to the after
   * hook alone.
   */
  public void beforeNewWebDriverInstanceCreation(Browser browser);

  public void afterNewWebDriverInstanceCreation(Browser browser, WebDriver webDriver);
  
  public void beforeWebDriverInstanceRecycle(Browser browser, WebDriver webDriver);
  
  public void afterWebDriverInstanceRecycle(Browser browser, WebDriver webDriver);
  
  public void beforeWebDriverInstanceShutdown(Browser browser, WebDriver webDriver);

  public void afterWebDriverInstanceShutdown(Browser browser);
}
