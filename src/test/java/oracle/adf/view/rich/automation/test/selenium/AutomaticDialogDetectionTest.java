/*
 * Turns on AUTOMATIC dialog detection, so an alert the test did not expect makes the click fail
 * with the alert's text. The host and port are set by hand because defaultBuilder presets only the
 * roots.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.fail;

import junit.framework.AssertionFailedError;

import oracle.adf.view.rich.automation.test.TestConfig;
import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.Test;

/**
 * With AUTOMATIC dialog detection an unexpected alert fails the test.
 */
public class AutomaticDialogDetectionTest extends RichWebDriverTest {

  public AutomaticDialogDetectionTest() {
    super(TestConfigBuilder.defaultBuilder().setHostName("localhost").setPort("9080")
            .setDialogDetection(TestConfig.DialogDetection.AUTOMATIC).build());
  }

  @Test
  public void unexpectedAlertFailsTheServerWait() {
    startupTest("components.html", "Rich Components");
    try {
      // The click itself fails while it waits for the server and finds the alert.
      click("alertBtn");
      fail("the alert went unnoticed");
    } catch (AssertionFailedError expected) {
      verifyContains("the alert text", expected.getMessage(), "Are you sure?");
    }
  }
}
