package oracle.adf.view.rich.automation.selenium;

import org.openqa.selenium.WebDriver;

/**
 * Holds the dialog settings of the one driver a test runs on: its explicit timeout and whether an
 * unexpected browser alert fails the test. {@link #init} binds it to a driver, {@link #destroy}
 * unbinds it.
 */
public final class DialogManager
{
  /**
   * @return the manager bound by the last {@link #init}, or null after {@link #destroy}
   */
  public static DialogManager getInstance()
  {
    return _instance;
  }

  /**
   * Replaces any earlier manager. Only one driver is bound at a time, so an init for a second
   * driver unbinds the first.
   */
  public static void init(WebDriver webDriver, long timeoutInMillis, boolean useAutomaticDialogDetection)
  {
    _instance = new DialogManager(webDriver, timeoutInMillis, useAutomaticDialogDetection);
  }

  public static void destroy()
  {
    _instance = null;
  }

  /**
   * Whether the manager bound to this driver detects alerts automatically. False when no manager
   * is bound to it.
   */
  static boolean isUsingAutomaticDialogDetection(WebDriver webDriver)
  {
    // The volatile field is read once, so the null check and the field reads use the same manager
    // even if destroy runs in between.
    DialogManager manager = _instance;
    // Drivers are compared by identity, so a wrapper around the bound driver counts as another
    // driver and gets false.
    return manager != null && manager._webDriver == webDriver && manager._useAutomaticDialogDetection;
  }

  /**
   * With automatic detection an unexpected alert fails the server waits; without it the alert is
   * left for the test to handle.
   */
  public void setUseAutomaticDialogDetection(boolean useAutomaticDialogDetection)
  {
    _useAutomaticDialogDetection = useAutomaticDialogDetection;
  }

  public long getTimeout()
  {
    return _timeout;
  }

  private DialogManager(WebDriver webDriver, long timeoutInMillis, boolean useAutomaticDialogDetection)
  {
    _webDriver = webDriver;
    _timeout = timeoutInMillis;
    _useAutomaticDialogDetection = useAutomaticDialogDetection;
  }

  private final WebDriver _webDriver;
  private final long _timeout;
  /**
   * Volatile so a change made on one thread is seen by waits running on another.
   */
  private volatile boolean _useAutomaticDialogDetection;

  private static volatile DialogManager _instance;
}
