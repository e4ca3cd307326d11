package oracle.adf.view.rich.automation.selenium;

import org.openqa.selenium.Alert;
import org.openqa.selenium.Beta;
import org.openqa.selenium.security.Credentials;

/**
 * Adds credential submission to Selenium's Alert, for prompts that ask for a username and
 * password.
 */
public interface AlertBase extends Alert {
  /**
   * Send a username/password to the alert prompt.
   *
   * @param credentials Which Credentials to use on this alert.
   */
  @Beta
  public void authenticateUsing(Credentials credentials);
}
