/*
 * Runs components.html through the WebDriver-based RichWebDriverTest with the default
 * configuration. It checks the waiting helpers (an element appearing and disappearing,
 * asynchronous updates, page loads, ADF page detection) and the geometry, style and focus checks.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.fail;

import junit.framework.AssertionFailedError;

import oracle.adf.view.rich.automation.test.RichElement;
import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

/**
 * Waiting for the page and the server, and measuring components.
 */
public class WaitsAndGeometryTest extends RichWebDriverTest {

  public WaitsAndGeometryTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @Before
  public void openPage() {
    startupTest("components.html", "Rich Components");
  }

  @Test
  public void waits() {
    // The click goes through the raw WebDriver, so only the wait that follows must cover the
    // server round trip.
    getWebDriver().findElement(By.id("pprBtn")).click();
    waitForElementPresent("pprOut");
    verifyEquals("the answer came", "Answer from the server", getElementText("pprOut"));
    getWebDriver().findElement(By.id("pprBtn")).click();
    // A second click removes pprOut again, so the wait is for its absence.
    waitForElementNotPresent("pprOut");
    applyAsynchronousUpdates();
    verifyEquals("the cached poll ran", "Polls: 1", getElementText("polls"));
    verifyTrue("a rich page", isADFPage());
    getWebDriver().get(buildUrl("plain.html"));
    verifyFalse("a plain page", isADFPage());
    getWebDriver().navigate().back();
    // After going back, the page has to finish loading before isADFPage can give a true answer.
    waitForPage();
    verifyTrue("loaded again", isADFPage());
  }

  @Test
  public void boundsSizesAndStyles() {
    RichElement.PageBounds bounds = getElementPageBounds("qry1");
    verifyEquals("width with the border", 302.0, bounds.getWidth());
    verifyEquals("height with the border", 102.0, bounds.getHeight());
    // The location is the page bound truncated to an int.
    verifyEquals("location", (int) bounds.left, getLocation("qry1").getX());
    verifyEquals("location", (int) bounds.top, getLocation("qry1").getY());
    verifyEquals("size", 302, getSize("qry1").getWidth());
    verifyEquals("client dimensions", 102.0, getElementClientDimensions("qry1").height);
    RichElement.PageBounds body = getBodyBounds();
    verifyEquals("body margin", 8.0, body.left);
    verifyGreaterThan("body holds the query", bounds.right, body.right);
    verifyEquals("computed style", "rgb(0, 0, 128)", getComputedStyle("qry1").get("color"));
    // getCssValue reports the same colour in rgba form, while the computed style reports it in rgb
    // form.
    verifyEquals("css value", "rgba(0, 0, 128, 1)", getCssValue("qry1", "color"));
  }

  @Test
  public void dimensionAndFocusVerifications() {
    verifyComponentDimensions("qry1", 302, 102);
    // Width -1 with the correct height 102 has to pass.
    verifyComponentDimensions("qry1", -1, 102);
    verifyComponentDimensionsWithinRange("qry1", 300, 310, -1, 0);
    try {
      verifyComponentDimensionsWithinRange("qry1", 300, 310, 10, 20);
      fail("height out of range");
    } catch (AssertionFailedError expected) {
    }
    try {
      verifyComponentDimensions("qry1", 10, -1);
      fail("wrong width");
    } catch (AssertionFailedError expected) {
    }
    // Clicking the inner content element must give focus to the soc1 component, not to it1.
    click("soc1::content");
    verifyComponentHasFocus("soc1");
    verifyComponentDoesNotHaveFocus("it1");
  }
}
