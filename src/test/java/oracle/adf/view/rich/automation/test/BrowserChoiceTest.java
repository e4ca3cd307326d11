/*
 * Sets the selenium.browser system property to each accepted form and checks the Browser a freshly
 * built test reports: a bare identifier, one with an executable path, a bare path, a
 * semicolon-separated hub string, and no property.
 */
package oracle.adf.view.rich.automation.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.Platform;

/**
 * TestBase.getBrowser() from the selenium.browser property in each of its forms, and the URL a
 * remote browser is sent to.
 */
public class BrowserChoiceTest {

  /**
   * Runs after every test, failed ones too, since each test leaves a different value in the
   * property.
   */
  @After
  public void restoreBrowserProperty() {
    System.setProperty(_PROPERTY, _BUILD_BROWSER);
  }

  @Test
  public void seleniumIdentifierWithAndWithoutPath() {
    Browser chrome = _browserFor("*googlechrome");
    assertEquals(Browser.BrowserType.CHROME, chrome.getBrowserType());
    assertNull("no path", chrome.getExecutable());
    assertEquals("Unknown", chrome.getBrowserVersion());

    // After the identifier and a space comes the executable path; with it the version is read from
    // the launcher instead of being Unknown.
    Browser withPath = _browserFor("*googlechrome " + _LAUNCHER);
    assertEquals(_LAUNCHER, withPath.getExecutable());
    // Only a dotted number shape is checked, such as 1.2 or 1.2.3, not a particular version.
    assertTrue("the version the launcher prints: " + withPath.getBrowserVersion(),
               withPath.getBrowserVersion().matches("\\d+\\.[\\d.]+"));
    assertFalse(withPath.isRemoteBrowser());
  }

  @Test
  public void barePathGivesTheTypeFromThePath() {
    Browser browser = _browserFor(_LAUNCHER);
    assertEquals(Browser.BrowserType.CHROME, browser.getBrowserType());
    assertEquals(_LAUNCHER, browser.getExecutable());
    assertNull("an unknown name", _browserFor("*lynx"));
  }

  @Test
  public void remoteBrowserStringAndItsUrl() throws Exception {
    // The fields after the hub URL are separated by semicolons: the browser identifier, then
    // key=value pairs for platform and version.
    Browser remote = _browserFor("http://localhost:4445/wd/hub;*googlechrome;platform=LINUX;version=1");
    assertTrue(remote.isRemoteBrowser());
    assertEquals("http://localhost:4445/wd/hub", remote.getHubUrl().toString());
    assertEquals(Platform.LINUX, remote.getPlatform());
    assertEquals("1", remote.getBrowserVersion());
    Browser secure = _browserFor("https://localhost:4445/wd/hub;*googlechrome");
    assertTrue("a secure hub is remote too", secure.isRemoteBrowser());
    assertEquals("https://localhost:4445/wd/hub", secure.getHubUrl().toString());

    InetAddress external = NetworkUtils.getLocalHostExternalAddress();
    assertNotNull("an external address", external);
    assertFalse("not a loopback one", external.isLoopbackAddress());
    UrlBuildingTest.UrlTest test = new UrlBuildingTest.UrlTest(TestConfigBuilder.defaultConfig());
    test.setBrowser(remote);
    // The URL uses the external address, port 9080 and the test context path, so a browser on
    // another machine can reach this one.
    assertEquals("a remote browser reaches this machine by its external address",
                 "http://" + NetworkUtils.getLocalHostExternalIP() + ":9080/adf-richclient-test/faces/page.jspx",
                 test.buildUrl("page.jspx"));
  }

  @Test
  public void operatingSystemDefaultWithoutTheProperty() {
    System.clearProperty(_PROPERTY);
    assertSame(Browser.DEFAULT_FIREFOX, new UrlBuildingTest.UrlTest(TestConfigBuilder.defaultConfig()).getBrowser());
  }

  /**
   * Each call builds a new test so that the property just set is the one it reads.
   */
  private static Browser _browserFor(String seleniumBrowser) {
    System.setProperty(_PROPERTY, seleniumBrowser);
    return new UrlBuildingTest.UrlTest(TestConfigBuilder.defaultConfig()).getBrowser();
  }

  private static final String _PROPERTY = "selenium.browser";
  /**
   * Read once when the class loads, before any test changes the property.
   */
  private static final String _BUILD_BROWSER = System.getProperty(_PROPERTY);
  /**
   * The tests expect an executable here whose type reads as CHROME and which prints a dotted
   * version.
   */
  private static final String _LAUNCHER = new File("target/chrome/chromium").getAbsolutePath();
}
