package oracle.adf.view.rich.automation.selenium;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import junit.framework.AssertionFailedError;

import oracle.adf.view.rich.automation.test.BrowserLogLevel;
import oracle.adf.view.rich.automation.test.component.RichComponent;
import oracle.adf.view.rich.automation.test.component.RichWebElement;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.UnhandledAlertException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

/**
 * Static helpers that drive a rich page through WebDriver and the page's client runtime.
 */
public final class RichWebDrivers
{
  /**
   * Waits until the page has loaded and is synchronized with the server.
   * @throws TimeoutException when that does not happen within timeoutInMillis
   */
  public static void waitForRichPageToLoad(WebDriver webDriver, long timeoutInMillis)
  {
    // False here: an alert ends the load wait instead of failing it.
    _wait(webDriver, timeoutInMillis).until(_scriptHolds(_PAGE_LOADED_JS, false));
  }

  /**
   * Waits until the page is synchronized with the server, with the automatic dialog detection of
   * the {@link DialogManager} bound to this driver.
   */
  public static void waitForServer(WebDriver webDriver, long timeoutInMillis)
  {
    waitForServer(webDriver, timeoutInMillis, DialogManager.isUsingAutomaticDialogDetection(webDriver));
  }

  /**
   * Waits until the page is synchronized with the server. An open alert fails the wait with its
   * text when automaticDialogDetection is on, and otherwise ends it, leaving the alert to the test.
   * @throws TimeoutException when the page is not synchronized within timeoutInMillis
   */
  public static void waitForServer(WebDriver webDriver, long timeoutInMillis, boolean automaticDialogDetection)
  {
    _wait(webDriver, timeoutInMillis).until(_scriptHolds(_SYNCHRONIZED_JS, automaticDialogDetection));
  }

  public static void waitForElementPresent(WebDriver webDriver, String locator, long timeoutInMillis)
  {
    _wait(webDriver, timeoutInMillis).until(ExpectedConditions.presenceOfElementLocated(locatorStringToBy(locator)));
  }

  /**
   * Turns an RC style locator into a By: id=, name=, xpath=, css=, link=, tagName=, className= and
   * rich= prefixes; a string starting with // is XPath, anything else an id.
   */
  public static By locatorStringToBy(String locator)
  {
    // Checked before the split, because an XPath such as "//a[@id='x']" contains '=' and would
    // otherwise fall through to By.id.
    if (locator.startsWith("//"))
      return By.xpath(locator);
    int splitIndex = locator.indexOf('=');
    // Splitting at the first '=' gives "id=a=b" the id "a=b". A leading '=' or an unknown strategy
    // such as "foo=bar" falls through, and the whole string becomes an id.
    if (splitIndex > 0)
    {
      String value = locator.substring(splitIndex + 1);
      String strategy = locator.substring(0, splitIndex);
      if ("id".equals(strategy))
        return By.id(value);
      if ("name".equals(strategy))
        return By.name(value);
      if ("xpath".equals(strategy))
        return By.xpath(value);
      if ("css".equals(strategy))
        return By.cssSelector(value);
      if ("link".equals(strategy))
        return By.linkText(value);
      if ("tagName".equals(strategy))
        return By.tagName(value);
      if ("className".equals(strategy))
        return By.className(value);
      if ("rich".equals(strategy))
        return ByRich.locator(value, ByRich.ReturnType.WEB_ELEMENT);
    }
    return By.id(locator);
  }

  public static Object getRichComponentProperty(WebDriver webDriver, String locator, String propertyName)
  {
    return _getRichComponent(webDriver, locator).getProperty(propertyName);
  }

  public static Map<String, Object> getRichComponentProperties(WebDriver webDriver, String locator, Set<String> propertyNames)
  {
    return _getRichComponent(webDriver, locator).getProperties(propertyNames);
  }

  /**
   * @return the previous value of the property, or null for a secured property
   */
  public static Object setRichComponentProperty(WebDriver webDriver, String locator, String propertyName, Object value)
  {
    return _getRichComponent(webDriver, locator).setProperty(propertyName, value);
  }

  public static Object callRichComponentFunction(WebDriver webDriver, String locator, String functionName, Object... args)
  {
    return _getRichComponent(webDriver, locator).invokeFunction(functionName, args);
  }

  public static Object callRichComponentFunctionChain(WebDriver webDriver, String locator, String[] functionNames, Object[][] args)
  {
    return _getRichComponent(webDriver, locator).invokeFunctionChain(functionNames, args);
  }

  /**
   * Waits up to timeoutInMillis for the document to load, then tells whether it has the rich
   * client runtime.
   */
  public static boolean isADFPage(WebDriver webDriver, long timeoutInMillis)
  {
    try
    {
      // A timeout is swallowed, so this method never throws TimeoutException.
      _wait(webDriver, timeoutInMillis).until(_scriptHolds(_DOCUMENT_LOADED_JS, false));
    }
    catch (TimeoutException e)
    {
      // an unfinished document is still asked below
    }
    // Null or any non-Boolean result counts as false.
    return Boolean.TRUE.equals(((JavascriptExecutor) webDriver).executeScript(_HAS_RUNTIME_JS));
  }

  /**
   * @return the browser log entries since the last call, one a line
   */
  public static String getAndClearBrowserLog(WebDriver webDriver)
  {
    return getAndClearBrowserLog(webDriver, BrowserLogLevel.DEBUG);
  }

  /**
   * @return the browser log entries since the last call that the level keeps, one a line
   */
  public static String getAndClearBrowserLog(WebDriver webDriver, BrowserLogLevel level)
  {
    StringBuilder log = new StringBuilder();
    // Reading the browser log clears it, so entries the level drops are lost as well.
    for (LogEntry entry : webDriver.manage().logs().get(LogType.BROWSER))
    {
      if (level.keeps(entry.getLevel()))
      {
        log.append(entry.getLevel()).append(' ').append(entry.getMessage()).append('\n');
      }
    }
    return log.toString();
  }

  /**
   * Launches a dialog window, waits for it and switches to it.
   */
  public static DialogInfo waitForRichDialog(WebDriver webDriver, DialogLauncher launcher, long timeoutInMillis)
  {
    return selectRichDialog(webDriver, waitForRichDialogLaunch(webDriver, launcher, timeoutInMillis), timeoutInMillis);
  }

  /**
   * Launches a dialog window from the dialog parentDialogInfo, waits for it and switches to it.
   */
  public static DialogInfo waitForRichChildDialog(WebDriver webDriver, DialogLauncher launcher, DialogInfo parentDialogInfo, long timeoutInMillis)
  {
    return selectRichDialog(webDriver, waitForRichChildDialogLaunch(webDriver, launcher, parentDialogInfo, timeoutInMillis), timeoutInMillis);
  }

  /**
   * Launches a dialog window and waits for it, staying in the current window.
   */
  public static DialogInfo waitForRichDialogLaunch(WebDriver webDriver, DialogLauncher launcher, long timeoutInMillis)
  {
    // The current window, captured before the launch, is where the dialog returns.
    return _launchDialog(webDriver, launcher, webDriver.getWindowHandle(), timeoutInMillis);
  }

  /**
   * Launches a dialog window from the dialog parentDialogInfo and waits for it; it returns to the
   * parent dialog.
   */
  public static DialogInfo waitForRichChildDialogLaunch(WebDriver webDriver, DialogLauncher launcher, DialogInfo parentDialogInfo, long timeoutInMillis)
  {
    // A child dialog returns to its parent dialog's window, not to whatever window is current.
    return _launchDialog(webDriver, launcher, parentDialogInfo.getWindowHandle(), timeoutInMillis);
  }

  /**
   * Waits until the dialog window has closed and switches back to the window it came from.
   */
  public static void waitForRichDialogReturn(final WebDriver webDriver, final DialogInfo dialogInfo, long timeoutInMillis)
  {
    _wait(webDriver, timeoutInMillis).until(new ExpectedCondition<Boolean>()
      {
        @Override
        public Boolean apply(WebDriver d)
        {
          return !d.getWindowHandles().contains(dialogInfo.getWindowHandle());
        }
      });
    // The driver still points at the closed dialog window, so it must be switched before any
    // further command.
    webDriver.switchTo().window(dialogInfo.getReturnWindowHandle());
  }

  /**
   * Switches to the dialog window once it is there and its page has loaded.
   */
  public static DialogInfo selectRichDialog(WebDriver webDriver, final DialogInfo dialogInfo, long timeoutInMillis)
  {
    _wait(webDriver, timeoutInMillis).until(new ExpectedCondition<Boolean>()
      {
        @Override
        public Boolean apply(WebDriver d)
        {
          // Switching to a handle that does not exist yet would throw, hence the wait for it
          // first.
          return d.getWindowHandles().contains(dialogInfo.getWindowHandle());
        }
      });
    webDriver.switchTo().window(dialogInfo.getWindowHandle());
    // The timeout applies again here, so the whole call can take up to twice timeoutInMillis.
    waitForRichPageToLoad(webDriver, timeoutInMillis);
    return dialogInfo;
  }

  private static DialogInfo _launchDialog(WebDriver webDriver, DialogLauncher launcher, String returnWindowHandle, long timeoutInMillis)
  {
    // Captured before the launch so the dialog is the set difference. If several windows open, any
    // one of the new ones may be taken.
    final Set<String> handlesBefore = webDriver.getWindowHandles();
    launcher.launch(webDriver);
    String dialogHandle = _wait(webDriver, timeoutInMillis).until(new ExpectedCondition<String>()
      {
        @Override
        public String apply(WebDriver d)
        {
          Set<String> handles = d.getWindowHandles();
          handles.removeAll(handlesBefore);
          // Null keeps the wait polling; without a new window it ends in TimeoutException.
          return handles.isEmpty() ? null : handles.iterator().next();
        }
      });
    return new DialogInfo(dialogHandle, returnWindowHandle);
  }

  private static RichComponent _getRichComponent(WebDriver webDriver, String locator)
  {
    // Throws NoSuchElementException when nothing matches. An element found but holding no rich
    // component gets IllegalArgumentException below.
    WebElement el = webDriver.findElement(locatorStringToBy(locator));
    RichComponent component = RichWebElement.create(webDriver, el).getRichComponent();
    if (component == null)
      throw new IllegalArgumentException(String.format("'%s' does not locate a rich component", locator));
    return component;
  }

  private static FluentWait<WebDriver> _wait(WebDriver webDriver, long timeoutInMillis)
  {
    // Polls every 100 ms, so a 5000 ms timeout makes about 50 tries. A NotFoundException thrown
    // inside a condition counts as "not yet" rather than ending the wait.
    return new FluentWait<WebDriver>(webDriver)
      .withTimeout(timeoutInMillis, TimeUnit.MILLISECONDS)
      .pollingEvery(_POLL_MILLIS, TimeUnit.MILLISECONDS)
      .ignoring(NotFoundException.class);
  }

  /**
   * A condition that holds once the script returns true. An alert, which blocks every script,
   * fails it with its text under automatic dialog detection and ends it otherwise; a window that
   * has closed has nothing left to wait for.
   */
  private static ExpectedCondition<Boolean> _scriptHolds(final String script, final boolean automaticDialogDetection)
  {
    return new ExpectedCondition<Boolean>()
      {
        @Override
        public Boolean apply(WebDriver d)
        {
          try
          {
            // Null or any non-Boolean result counts as "not yet".
            return Boolean.TRUE.equals(((JavascriptExecutor) d).executeScript(script));
          }
          catch (UnhandledAlertException e)
          {
            // AssertionFailedError is not ignored by the wait, so it ends the wait at once and
            // fails a JUnit test.
            if (automaticDialogDetection)
              throw new AssertionFailedError("Unexpected alert: " + _alertText(d, e));
            // Ends the wait as a success and leaves the alert open for the test.
            return true;
          }
          catch (NoSuchWindowException e)
          {
            // A closed window can no longer sync, so waiting on it would only time out.
            return true;
          }
        }

        @Override
        public String toString()
        {
          return "script to hold: " + script;
        }
      };
  }

  private static String _alertText(WebDriver webDriver, UnhandledAlertException e)
  {
    try
    {
      // When the alert cannot be reached, the text carried by the exception is used, which may be
      // null.
      return webDriver.switchTo().alert().getText();
    }
    catch (WebDriverException noAlert)
    {
      return e.getAlertText();
    }
  }

  private RichWebDrivers()
  {
  }

  private static final long _POLL_MILLIS = 100;
  /**
   * Kept without "return" so it can be joined into both scripts below. The "!!" makes a missing
   * runtime give false, not undefined.
   */
  private static final String _SYNCHRONIZED =
    "!!(window.AdfPage && AdfPage.PAGE && AdfPage.PAGE.isSynchronizedWithServer())";
  private static final String _SYNCHRONIZED_JS = "return " + _SYNCHRONIZED + ";";
  private static final String _DOCUMENT_LOADED_JS = "return document.readyState == 'complete';";
  private static final String _PAGE_LOADED_JS = "return document.readyState == 'complete' && " + _SYNCHRONIZED + ";";
  private static final String _HAS_RUNTIME_JS = "return !!(window.AdfPage && AdfPage.PAGE);";
}
