/*
 * Runs a local Chrome. The port for ChromeDriver is chosen once per class through
 * chrome.driver.port, and the driver binary is located through webdriver.chrome.driver. The second
 * test points that property at a path that does not exist and restores it afterwards.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.fail;

import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.net.PortProber;

/**
 * A local Chrome: ChromeDriver comes from webdriver.chrome.driver and listens on chrome.driver.port.
 */
public class LocalChromeServiceTest extends RichWebDriverTest {

  public LocalChromeServiceTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @BeforeClass
  public static void choosePort() {
    // A free port is set before any test starts the service, so the service must come up on
    // exactly this port.
    _port = PortProber.findFreePort();
    System.setProperty("chrome.driver.port", String.valueOf(_port));
  }

  @Test
  public void serviceRunsOnTheChosenPort() {
    startupTest("components.html", "Rich Components");
    verifyTrue("a local Chrome", getWebDriver() instanceof ChromeDriver);
    // The service URL shows the port the driver actually listens on.
    verifyEquals("the chosen port", _port, getWebDriverManager().getChromeService().getUrl().getPort());
  }

  @Test
  public void driverIsFoundThroughItsProperty() {
    String driver = System.getProperty("webdriver.chrome.driver");
    System.setProperty("webdriver.chrome.driver", "/nonexistent/chromedriver");
    try {
      // A new manager is used, so the test's cached browser is left alone. The start failure
      // arrives wrapped, with a cause that names the path.
      new CachingWebDriverManager().getNewInstance(getBrowser());
      fail("no driver there");
    } catch (RuntimeException expected) {
      verifyContains("the driver path is named", expected.getCause().getMessage(), "/nonexistent/chromedriver");
    } finally {
      // The property is restored so later tests find the real driver.
      System.setProperty("webdriver.chrome.driver", driver);
    }
  }

  private static int _port;
}
