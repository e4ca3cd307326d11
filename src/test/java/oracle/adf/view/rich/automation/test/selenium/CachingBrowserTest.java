/*
 * Checks browser caching across two tests that share static state. NAME_ASCENDING makes test1 run
 * before test2. test1 leaves a cookie and an extra window, and test2 checks that the cached
 * browser was recycled: the same driver, a blank page, only the main window and no cookies. test2
 * then creates and shuts down a browser of its own. A static RecordingListener collects the
 * lifecycle events of all of this, and the test compares them in order.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;

/**
 * Browser caching: two tests of one class share one browser, which is recycled between them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CachingBrowserTest extends RichWebDriverTest {

  public CachingBrowserTest() {
    super(TestConfigBuilder.defaultConfig());
    enableBrowserCaching(true);
    // The listener is static, so events from both test instances go into one list.
    getWebDriverManager().addCachingWebDriverLifecycleListener(_LISTENER);
  }

  @Test
  public void test1LeavesAWindowAndACookie() {
    startupTest("components.html", "Rich Components");
    getWebDriver().manage().addCookie(new Cookie("visited", "yes"));
    getWebDriver().findElement(By.id("dlgBtn")).click();
    // A fixed pause gives the dialog window time to open before the windows are counted.
    waitForMilliseconds(500);
    verifyEquals("two windows", 2, getWebDriver().getWindowHandles().size());
    // Kept in statics because JUnit builds a new instance for test2.
    _firstDriver = getWebDriver();
    _mainWindow = getWebDriver().getWindowHandle();
  }

  @Test
  public void test2ReusesTheRecycledBrowser() {
    assertSame("the cached browser", _firstDriver, getWebDriver());
    verifyEquals("recycled to a blank page", "about:blank", getWebDriver().getCurrentUrl());
    // Recycling closed the dialog window left by test1.
    verifyEquals("only the main window is kept", Arrays.asList(_mainWindow), new ArrayList<String>(getWebDriver().getWindowHandles()));
    startupTest("components.html", "Rich Components");
    // Cookies are checked after the page loads, so the visited cookie from test1 would show up
    // here if recycling kept it.
    verifyTrue("cookies deleted", getWebDriver().manage().getCookies().isEmpty());

    // getNewInstance bypasses the cache and returns a different browser.
    WebDriver fresh = getWebDriverManager().getNewInstance(getBrowser());
    assertNotSame("a new browser", _firstDriver, fresh);
    BaseRichWebDriverTest.ensureWebDriverManagersShutdown();
    try {
      // The shutdown quit the fresh browser, so any call on it fails.
      fresh.getWindowHandles();
      fail("the browser was quit");
    } catch (WebDriverException expected) {
    }
    // By the expected order, the first browser is shut down before the fresh one is created, and
    // the fresh one is shut down last.
    verifyEquals("events in order",
                 Arrays.asList("beforeCreate", "afterCreate", "beforeRecycle", "afterRecycle",
                               "beforeShutdown", "afterShutdown", "beforeCreate", "afterCreate",
                               "beforeShutdown", "afterShutdown"), _LISTENER.events);
  }

  /** Records each lifecycle event by name. */
  static class RecordingListener implements CachingWebDriverLifecycleListener {
    final List<String> events = new ArrayList<String>();

    public void beforeNewWebDriverInstanceCreation(Browser browser) {
      events.add("beforeCreate");
    }

    public void afterNewWebDriverInstanceCreation(Browser browser, WebDriver webDriver) {
      events.add("afterCreate");
    }

    public void beforeWebDriverInstanceRecycle(Browser browser, WebDriver webDriver) {
      events.add("beforeRecycle");
    }

    public void afterWebDriverInstanceRecycle(Browser browser, WebDriver webDriver) {
      events.add("afterRecycle");
    }

    public void beforeWebDriverInstanceShutdown(Browser browser, WebDriver webDriver) {
      events.add("beforeShutdown");
    }

    public void afterWebDriverInstanceShutdown(Browser browser) {
      events.add("afterShutdown");
    }
  }

  private static final RecordingListener _LISTENER = new RecordingListener();
  private static WebDriver _firstDriver;
  private static String _mainWindow;
}
