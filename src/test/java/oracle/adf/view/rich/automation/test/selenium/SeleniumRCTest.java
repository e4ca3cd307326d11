/*
 * Checks the inherited RichSeleniumRCTest helpers against components.html through a real Selenium
 * RC server that is booted once for the whole class and stopped after the last test. The server
 * and a fresh temporary screenshot directory are held in static fields, and each test opens the
 * page again before it runs. The tests cover reading and acting on elements, the rich component
 * commands with string, number, boolean and null arguments, geometry and computed style, a dialog
 * window, and the log and screenshot written when the browser shuts down.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import junit.framework.AssertionFailedError;

import oracle.adf.view.rich.automation.selenium.RichSelenium;
import oracle.adf.view.rich.automation.test.BrowserLogLevel;
import oracle.adf.view.rich.automation.test.RichElement;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.server.RemoteControlConfiguration;
import org.openqa.selenium.server.SeleniumServer;

/**
 * The deprecated RC test base on the real RC server, with the stand-in rich commands.
 */
@SuppressWarnings("deprecation")
public class SeleniumRCTest extends RichSeleniumRCTest {

  @BeforeClass
  public static void startServer() throws Exception {
    RemoteControlConfiguration configuration = new RemoteControlConfiguration();
    configuration.setPort(4444);
    // The user extensions are read from this path, which is relative to the working directory, so
    // the tests must run from the project root.
    configuration.setUserExtensions(new File("stubs/rc/user-extensions.js"));
    _server = new SeleniumServer(configuration);
    _server.boot();
    // A new temporary directory per run means the screenshot count in the shutdown test starts
    // from zero.
    _screenShots = Files.createTempDirectory("rcshots").toFile();
    System.setProperty("selenium.screenshot.dir", _screenShots.getPath());
  }

  @AfterClass
  public static void stopServer() {
    _server.stop();
  }

  @Override
  public BrowserLogLevel getBrowserLogLevel() {
    // The shutdown test depends on this level: it expects lines prefixed "info", starting with the
    // setBrowserLogLevel command.
    return BrowserLogLevel.INFO;
  }

  @Before
  public void openPage() {
    startupTest("components.html", "Rich Components");
  }

  @Test
  public void readAndAct() {
    verifyEquals("text", "Rich Components", getElementText("css=h1"));
    verifyEquals("tag", "DIV", getTagName("qry1"));
    // An XPath with single quotes inside it must reach the browser intact, so its quoting is
    // tested as well.
    verifyEquals("tag by an XPath with quotes", "DIV", getTagName("//div[@id='qry1']"));
    verifyTrue("present", isElementPresent("rich=soc1"));
    // A locator that matches nothing has to yield false, not an error.
    verifyFalse("missing", isElementPresent("noSuchElement"));
    click("pprBtn");
    // One click must raise the page's request counter to exactly 1.
    verifyEquals("the partial request came back", "Requests: 1", getElementText("pprCount"));
    sendKeys("it1::content", "Ada");
    verifyEquals("typed", "Ada", getValue("it1::content"));
    select("soc1::content", "label=Blue");
    verifyTrue("text", isTextPresent("Hello Ada, you chose Blue"));
    // The expected texts show KEY_ENTER arriving as key code 13 here and KEY_TAB as 9 below.
    keyDown("it1::content", KEY_ENTER, false, false, false, false);
    verifyEquals("key down", "keydown 13 on it1::content", getElementText("lastKey"));
    keyUp("it1::content", KEY_TAB, false, false, false, false);
    verifyEquals("key up", "keyup 9 on it1::content", getElementText("lastKey"));
  }

  @Test
  public void richCommandsWithEveryArgumentType() {
    RichSelenium selenium = getSelenium();
    verifyEquals("property", "0", getRichComponentProperty("soc1", "value"));
    // setRichComponentProperty returns the value it replaced ("0"), and setting "2" makes the page
    // report Blue.
    verifyEquals("previous value", "0", selenium.setRichComponentProperty("soc1", "value", "2"));
    verifyTrue("the page heard it", isTextPresent("you chose Blue"));
    // A refused property comes back as this marker string, not as an exception.
    verifyEquals("a secured property is refused", "##SECURE_PROPERTY_ERROR##",
                 selenium.setRichComponentProperty("it1", "disabled", Boolean.TRUE));
    // setProperty returns the old label "Name".
    verifyEquals("string", "Name", selenium.callRichComponentFunction("it1", "setProperty", "label", "Full name"));
    selenium.callRichComponentFunction("it1", "setProperty", "note", 5);
    // The int 5 sent to the browser comes back as the double 5.0.
    verifyEquals("number", 5.0, selenium.getRichComponentProperty("it1", "note"));
    selenium.callRichComponentFunction("qry1", "setProperty", "disclosed", Boolean.FALSE);
    verifyEquals("boolean", Boolean.FALSE, selenium.getRichComponentProperty("qry1", "disclosed"));
    selenium.callRichComponentFunction("qry1", "setProperty", "note", null);
    verifyEquals("null", null, selenium.getRichComponentProperty("qry1", "note"));
    // getClientId runs with no arguments (the null row) and gives "it1"; concat then adds "-", 2,
    // true and null, giving "it1-2truenull".
    verifyEquals("chain", "it1-2truenull",
                 selenium.callRichComponentFunctionChain("it1", new String[] { "getClientId", "concat" },
                                                         new Object[][] { null, { "-", 2, Boolean.TRUE, null } }));
  }

  @Test
  public void boundsStylesAndDimensions() {
    RichElement.PageBounds bounds = getElementPageBounds("qry1");
    verifyEquals("width", 302.0, bounds.getWidth());
    verifyEquals("body left margin", 8.0, getBodyBounds().left);
    Map<String, String> style = getComputedStyle("qry1");
    verifyEquals("computed style", "rgb(0, 0, 128)", style.get("color"));
    verifyComponentDimensions("qry1", 302, 102);
    try {
      // A width of 10 against the real 302 must fail, and the caught AssertionFailedError is the
      // expected outcome.
      verifyComponentDimensions("qry1", 10, -1);
      fail("wrong width");
    } catch (AssertionFailedError expected) {
    }
  }

  @Test
  public void dialogWindow() {
    verifyEquals("no dialog", 0, getSelenium().getAllRichDialogIds().length);
    getSelenium().click("dlgBtn");
    // The wait returns the id of the dialog it selects, so the title and typing that follow act on
    // the dialog window.
    verifyEquals("the dialog selected", "dialog1", getSelenium().waitForRichDialog(getTimeout()));
    verifyEquals("one dialog", "dialog1", getSelenium().getAllRichDialogIds()[0]);
    verifyEquals("in the dialog", "Rich Dialog", getTitle());
    sendKeys("dit1::content", "yes");
    getSelenium().click("okBtn");
    // After the return, the read of dialogResult runs against the page that opened the dialog.
    getSelenium().waitForRichDialogReturn("dialog1", getTimeout());
    verifyEquals("the dialog's answer", "Dialog said yes", getElementText("dialogResult"));
  }

  @Test
  public void shutdownPrintsTheLogAndTakesAScreenShot() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is redirected to a buffer with autoflush so the printed log can be searched; the
    // finally block restores the console even if shutdownBrowser throws.
    System.setOut(new PrintStream(printed, true));
    try {
      shutdownBrowser(true);
    } finally {
      System.setOut(out);
    }
    verifyContains("the browser log", printed.toString(), "Selenium browser log:");
    verifyContains("from the level change on", printed.toString(), "info\tExecuting: |setBrowserLogLevel | info |");
    verifyContains("at the chosen level", printed.toString(), "info\tExecuting: |open |");
    // Exactly one file is expected, so no other test in the class may write into this directory.
    verifyEquals("a desktop screenshot", 1, _screenShots.list().length);
  }

  private static SeleniumServer _server;
  private static File _screenShots;
}
