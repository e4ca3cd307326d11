package oracle.adf.view.rich.automation.selenium;

import org.openqa.selenium.WebDriver;

/**
 * Represents a dialog in the ADF Faces JSF page. This dialog can be an
 * inline, external, or contextual dialog.
 * 
 */
public final class Dialog
{
  /**
   * Creates a dialog wrapping the given handle. The handle contains the
   * identifier of a dialog in the current JSF Page and is used for
   * controlling the existence and focusing of that dialog.
   * @param dialogHandle a handle of a dialog
   */
  Dialog(DialogHandle dialogHandle)
  {
    // The handle is the dialog's whole identity: equality, hashing and every DialogManager call
    // depend on it alone.
    _handle = dialogHandle;
  }

  /**
   * Return title of this dialog
   * @param driver webdriver session
   * @return String representing the title of this dialog
   */
  public String getTitle(WebDriver driver)
  {
    // Every operation goes through the shared DialogManager instance, passing the driver for the
    // session and this dialog's handle.
    return DialogManager.getInstance().getDialogTitle(driver, _handle);
  }
  /**
   * Indicates whether this dialog is active. This dialog will be active if the dialog
   * has not been closed.
   * @param driver webdriver session
   * @return true if the dialog is active 
   */
  public boolean isAlive(WebDriver driver)
  {
    return DialogManager.getInstance().isDialogAlive(driver, _handle);
  }
  
  /**
   * This operation returns false always. 
   *
   * @deprecated use #isAlive(WebDriver)
   */
  @Deprecated
  public boolean isAlive() {
    // Kept only for source compatibility. Without a driver there is no session to ask, so this
    // returns false regardless of the dialog's state.
    return false;
  }

  /**
   * Close and destroy this dialog.
   * @param driver webdriver session
   */
  public void close(WebDriver driver)
  {
    DialogManager.getInstance().closeDialog(driver, _handle);
  }

  /**
   * Focus on this dialog.
   * @param driver webdriver session
   */
  public void focus(WebDriver driver)
  {
    DialogManager.getInstance().focusDialog(driver, _handle);
  }

  /**
   * Refresh the contents of this dialog.
   * @param driver webdriver session
   */
  public void refresh(WebDriver driver)
  {
    DialogManager.getInstance().refreshDialog(driver, _handle);
  }

  /**
   * Determines if the target object equals this dialog object based on their dialog handles.
   * This method overrides the <code>equals</code> method in <code>Object</code>.
   * @param object the object to compare with this dialog object
   * @return <code>true</code> if both handles are equal; otherwise returns <code>false</code>
   * @see Object#equals
   * @see #hashCode()
   */
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
      return true;
    if (!(object instanceof Dialog))
      return false;
    Dialog other = (Dialog) object;
    // Two dialogs are equal when their handles are equal, or when both handles are null. This is
    // the same identity that hashCode uses.
    if ((this._handle == null) ? other._handle != null : !this._handle.equals(other._handle))
      return false;
    return true;
  }

  /**
   * Returns the hash code of the handle of this dialog.
   * This method overrides the <code>hashCode</code>
   * method in <code>Object</code>.
   * @return the hash code for this handle
   * @see Object#hashCode()
   * @see #equals
   */
  @Override
  public int hashCode()
  {
    return _handle.hashCode();
  }

  /**
   * Returns a string representation of this dialog handle for debugging.
   * This method overrides the <code>toString</code>
   * method in <code>Object</code>.
   * @return a <code>String</code> object representing the dialog
   * @see Object#toString
   */
  @Override
  public String toString()
  {
    return _handle.toString();
  }

  /**
   * Returns the dialog handle
   * @return dialogHandle a <code>DialogHandle</code>
   */
  DialogHandle getHandle()
  {
    return _handle;
  }

  // Handle identifying the underlying dialog
  private DialogHandle _handle;
}
