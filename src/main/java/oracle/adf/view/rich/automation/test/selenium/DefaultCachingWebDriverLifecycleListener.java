/*
 * Implements every lifecycle callback with an empty body, so an instance reacts to no event; a
 * subclass can override just the hooks it needs.
 */
package oracle.adf.view.rich.automation.test.selenium;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.WebDriver;

public class DefaultCachingWebDriverLifecycleListener implements CachingWebDriverLifecycleListener {
  public void beforeNewWebDriverInstanceCreation(Browser browser) {
  }

  public void afterNewWebDriverInstanceCreation(Browser browser, WebDriver webDriver) {
  }

  public void beforeWebDriverInstanceRecycle(Browser browser, WebDriver webDriver) {
  }
  
  public void afterWebDriverInstanceRecycle(Browser browser, WebDriver webDriver) {
  }
  
  public void beforeWebDriverInstanceShutdown(Browser browser, WebDriver webDriver) {
  }

  /**
   * Like the interface method, this gets no WebDriver, since the shutdown pair passes it only to
   * the before hook.
   */
  public void afterWebDriverInstanceShutdown(Browser browser) {
  }
}
