package oracle.adf.view.rich.automation.test;

import junit.framework.Assert;

public abstract class RichTestBase extends TestBase implements RichElement
{
  /**
   * Default constructor that takes no configuration.
   * 
   * @deprecated go with the constructor with the test config
   */
  @Deprecated
  public RichTestBase()
  {
    super();
  }
  
  /**
   * Pass the TestConfig object for loading configuration values.
   * @param config configuration values
   */
  public RichTestBase(TestConfig config)
  {
    super(config);
  }

  public BrowserLogLevel getBrowserLogLevel()
  {
    // Subclasses override this to change the browser log level. The shared default is WARN.
    return _DEFAULT_BROWSER_LOG_LEVEL;
  }

  public long getTimeout()
  {
    // The timeout is in milliseconds. The default, 60000, is one minute.
    return _DEFAULT_TIMEOUT;
  }

  @Deprecated
  public long getServerTimeout()
  {
    // Behaves the same as getTimeout().
    return getTimeout();
  }

  /**
   * Returns the title of the current page.
   * @return the title.
   */
  public abstract String getTitle();

  /**
   * Wait for a specific amount of milliseconds.
   * @param milliseconds the time to wait for.
   */
  public void waitForMilliseconds(long milliseconds)
  {
    try
    {
      // An interrupt ends the wait early and is reported as a failed verification. The thread's
      // interrupt flag is not restored.
      Thread.sleep(milliseconds);
    }
    catch (InterruptedException ie)
    {
      verifyTrue(ie.getMessage(), false);
      ie.printStackTrace();
    }
  }

  public void waitForServer()
  {
    waitForServer(getTimeout());
  }

  /**
   * Wait for the page to be loaded.
   */
  public abstract void waitForPage();

  public abstract void waitForServer(long timeout);

  public abstract void maximizeWindow();

  public void verifyComponentValue(String locator, String propertyName, Object expected,
                                      String errorMessage)
  {
    // Every verify method waits for the server first, so the check runs against a settled page and
    // not one still updating.
    waitForServer();
    Object propertyValue = getRichComponentProperty(locator, propertyName);
    verifyValueAndClass(expected, propertyValue, errorMessage);
  }

  public void verifyEditable(String identifier, boolean bValue)
  {
    waitForServer();
    boolean isEnabled = isEnabled(identifier);

    if (bValue)
    {
      Assert.assertTrue(identifier + " is not editable.", isEnabled);
    }
    else
    {
      Assert.assertFalse(identifier + " is editable.", isEnabled);
    }
  }

  public void verifyElement(String identifier)
  {
    waitForServer();
    Assert.assertTrue(identifier + " is not present in the document.",
                            isElementPresent(identifier));
  }

  public void verifyIsEditable(String identifier)
  {
    verifyEditable(identifier, true);
  }

  public void verifyIsNotEditable(String identifier)
  {
    verifyEditable(identifier, false);
  }

  public void verifyTextIsNotPresent(String textValue)
  {
    verifyTextPresent(textValue, false);
  }

  public void verifyTextIsPresent(String textValue)
  {
    verifyTextPresent(textValue, true);
  }

  public void verifyElementNotPresent(String identifier)
  {
    waitForServer();
    Assert.assertFalse(identifier + " is present in the document.",
                         isElementPresent(identifier));
  }

  public void verifyTextPresent(String textValue, boolean bValue)
  {
    waitForServer();
    boolean isTextPresent = isTextPresent(textValue);
    if (bValue)
      Assert.assertTrue("Failed to locate the text '" + textValue + "' in the document.",
                            isTextPresent);
    else
      Assert.assertFalse("The text '" + textValue + "' is present in the document",
                             isTextPresent);
  }

  public static void verifyTitle(String message, String actual, String expected)
  {
    // Arguments are swapped into JUnit's expected-then-actual order, so failure messages label the
    // two values correctly.
    Assert.assertEquals(message, expected, actual);
  }

  public void verifyTitle(String message, String expected)
  {
    verifyEquals(message, expected, getTitle());
  }

  protected void startupTest(String pageName, String pageTitle)
  {
    // Headless mode is turned off before the page is opened, presumably so the later
    // bringBrowserToFront() can act on the window.
    System.setProperty("java.awt.headless", "false");
    onStartupTest(pageName);
    waitForPage();
    if(pageTitle != null)
    {
      // A null title skips the check. An empty string is still compared.
      verifyTitle("verifying page title", pageTitle);
    }
    bringBrowserToFront();
  }

  protected void startupTest()
  {
    startupTest(getHomePage(), getHomePageTitle());
  }

  protected void onTearDown()
  {
    // Do nothing by default
  }

  protected abstract void onStartupTest(String pageName);

  protected abstract String getBrowserUrl();
  
  /**
   * Concatenates all CharSequences into a String.
   * @param charSequences the CharSequences to be concatenated to a String 
   * @return a String from all the CharSequences
   */
  protected final String charSequenceToString(CharSequence... charSequences)
  {
      StringBuilder sb = new StringBuilder();
      for(CharSequence s : charSequences)
      {
        sb.append(s);
      }
      return sb.toString();
  }

  private static long _DEFAULT_TIMEOUT = 60000;
  
  // Default browser log level returned by getBrowserLogLevel().
  public static final BrowserLogLevel _DEFAULT_BROWSER_LOG_LEVEL = BrowserLogLevel.WARN;
}
