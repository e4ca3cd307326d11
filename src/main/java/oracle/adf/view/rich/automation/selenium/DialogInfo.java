package oracle.adf.view.rich.automation.selenium;

/**
 * Identifies a launched dialog: the browser window it opened in and the window the test returns
 * to once it closes.
 */
public final class DialogInfo
{
  /**
   * Package-private, so only the launch helpers here build one. Neither handle is checked.
   */
  DialogInfo(String windowHandle, String returnWindowHandle)
  {
    _windowHandle = windowHandle;
    _returnWindowHandle = returnWindowHandle;
  }

  /**
   * @return the handle of the dialog's window
   */
  public String getWindowHandle()
  {
    return _windowHandle;
  }

  /**
   * @return the handle of the window the dialog was launched from
   */
  public String getReturnWindowHandle()
  {
    return _returnWindowHandle;
  }

  @Override
  public String toString()
  {
    return "Dialog window " + _windowHandle + " (returns to " + _returnWindowHandle + ")";
  }

  private final String _windowHandle;
  private final String _returnWindowHandle;
}
