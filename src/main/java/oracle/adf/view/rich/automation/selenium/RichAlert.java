package oracle.adf.view.rich.automation.selenium;

import org.openqa.selenium.Alert;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.security.Credentials;

/**
 * An alert of a rich page. Once it is accepted or dismissed the page may go on with a request, so
 * both wait for the server, failing on a further alert when automatic dialog detection is on.
 */
public class RichAlert implements AlertBase
{
  public RichAlert(WebDriver webDriver, Alert alert, boolean useAutomaticDialogDetection)
  {
    _webDriver = webDriver;
    _alert = alert;
    // The flag is fixed here; a later change to the DialogManager setting does not reach this
    // alert.
    _useAutomaticDialogDetection = useAutomaticDialogDetection;
  }

  @Override
  public void dismiss()
  {
    _alert.dismiss();
    // Closing the alert may let a pending request go on, so the test resumes only once the page is
    // synchronized again.
    _waitForServer();
  }

  @Override
  public void accept()
  {
    _alert.accept();
    _waitForServer();
  }

  @Override
  public String getText()
  {
    return _alert.getText();
  }

  @Override
  public void sendKeys(String keysToSend)
  {
    _alert.sendKeys(keysToSend);
  }

  @Override
  public void setCredentials(Credentials credentials)
  {
    _alert.setCredentials(credentials);
  }

  @Override
  public void authenticateUsing(Credentials credentials)
  {
    _alert.authenticateUsing(credentials);
  }

  private void _waitForServer()
  {
    DialogManager manager = DialogManager.getInstance();
    // Falls back to 60000 ms when no manager is bound. The bound manager's timeout is used even if
    // it was bound to another driver.
    long timeout = (manager != null) ? manager.getTimeout() : _DEFAULT_TIMEOUT;
    RichWebDrivers.waitForServer(_webDriver, timeout, _useAutomaticDialogDetection);
  }

  private final WebDriver _webDriver;
  private final Alert _alert;
  private final boolean _useAutomaticDialogDetection;

  private static final long _DEFAULT_TIMEOUT = 60000;
}
