package oracle.adf.view.rich.automation.test.selenium;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import oracle.adf.view.rich.automation.test.TestBase;
import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.net.PortProber;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * A remote browser: ChromeDriver itself is the remote end, and the test reaches it through the
 * remote form of the selenium.browser property.
 */
public class RemoteBrowserTest extends RichWebDriverTest {

  public RemoteBrowserTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @BeforeClass
  public static void startRemoteEnd() throws Exception {
    int port = PortProber.findFreePort();
    // With --url-base=/wd/hub, chromedriver answers at the path a Selenium hub uses, and inheritIO
    // puts its output in the build log.
    _remoteEnd = new ProcessBuilder(new File("target/chrome/chromedriver").getAbsolutePath(),
                                    "--port=" + port, "--url-base=/wd/hub").inheritIO().start();
    URL status = new URL("http://localhost:" + port + "/wd/hub/status");
    // Polls for at most about ten seconds (100 × 100 ms) and then goes on regardless; a dead
    // remote end shows up as a startup failure.
    for (int i = 0; i < 100 && !_answers(status); i++) {
      Thread.sleep(100);
    }
    // The remote form is the hub URL, then the browser, then capabilities, separated by
    // semicolons.
    System.setProperty("selenium.browser", "http://localhost:" + port + "/wd/hub;*googlechrome;platform=LINUX;version=1");
    // a remote browser is sent to this machine's external address unless the host is given as an
    // address; the page server listens on loopback only
    TestBase.setHost("127.0.0.1");
  }

  @AfterClass
  public static void stopRemoteEnd() {
    // Stops chromedriver so it does not outlive the class.
    _remoteEnd.destroy();
  }

  @Test
  public void pageRunsInTheRemoteBrowser() {
    startupTest("components.html", "Rich Components");
    // Exactly RemoteWebDriver, not a local driver subclass.
    verifyEquals("a plain remote driver", RemoteWebDriver.class, getWebDriver().getClass());
    verifyTrue("remote", getBrowser().isRemoteBrowser());
    click("pprBtn");
    verifyEquals("the partial request came back", "Requests: 1", getElementText("pprCount"));
  }

  private static boolean _answers(URL url) {
    try {
      // Any failure, such as a refused connection before the process listens, counts as not
      // answering yet.
      return ((HttpURLConnection) url.openConnection()).getResponseCode() == 200;
    } catch (Exception e) {
      return false;
    }
  }

  private static Process _remoteEnd;
}
