package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.fail;

import junit.framework.AssertionFailedError;

import oracle.adf.view.rich.automation.selenium.DialogInfo;
import oracle.adf.view.rich.automation.selenium.DialogLauncher;
import oracle.adf.view.rich.automation.selenium.RichAlert;
import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * Alerts left to the test (programmatic dialog detection), dialog windows, the browser log and the
 * page title check.
 */
public class AlertsDialogsAndLogTest extends RichWebDriverTest {

  public AlertsDialogsAndLogTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @Test
  public void alertIsLeftToTheTest() {
    startupTest("components.html", "Rich Components");
    click("alertBtn");
    // With programmatic detection the alert is still open here and can be read.
    RichAlert alert = getAlert();
    verifyEquals("alert text", "Are you sure?", alert.getText());
    alert.accept();
    click("alertBtn");
    // After both accept and dismiss the page must still answer the next partial request.
    getAlert().dismiss();
    click("pprBtn");
    verifyEquals("the page goes on", "Requests: 1", getElementText("pprCount"));
  }

  @Test
  @SuppressWarnings("deprecation")
  public void dialogWindowOpensAndReturns() {
    startupTest("components.html", "Rich Components");
    // The launcher opens the window, and waitForRichDialog then switches the driver to it, so the
    // title read next is the dialog's.
    DialogInfo dialog = waitForRichDialog(new DialogLauncher() {
        @Override
        public void launch(WebDriver driver) {
          driver.findElement(By.id("dlgBtn")).click();
        }
      });
    verifyEquals("in the dialog", "Rich Dialog", getTitle());
    doType("dit1::content", "yes", true);
    click("okBtn");
    // This waits for the dialog to close and moves the driver back to the main window.
    waitForRichDialogReturn(dialog);
    verifyEquals("back", "Rich Components", getTitle());
    verifyEquals("the dialog's answer", "Dialog said yes", getElementText("dialogResult"));
  }

  @Test
  public void browserLogComesBackOnce() {
    startupTest("components.html", "Rich Components");
    click("logBtn");
    verifyContains("the logged error", getAndClearBrowserLog(), "Page error 1");
    // The first read cleared the log, so the same error is gone.
    verifyDoesNotContain("read once", getAndClearBrowserLog(), "Page error 1");
    click("logBtn");
    try {
      // The second click logged a new error, and the failure message must name it.
      verifyCleanLog();
      fail("the log has an error");
    } catch (AssertionFailedError expected) {
      verifyContains("the error is named", expected.getMessage(), "Page error 2");
    }
  }

  @Test
  public void wrongTitleFailsTheStartup() {
    try {
      // A title mismatch fails during startup, before any action.
      startupTest("components.html", "Another Title");
      fail("wrong title");
    } catch (AssertionFailedError expected) {
    }
  }
}
