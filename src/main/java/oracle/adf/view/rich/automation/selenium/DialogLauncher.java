package oracle.adf.view.rich.automation.selenium;

import org.openqa.selenium.WebDriver;

/**
 * Class representing a dialog launcher. A dialog launcher is a command that launches a single ADF
 * Faces dialog.
 */
public interface DialogLauncher
{
   /**
    * Performs the command that should open exactly one dialog.
    */
   public void launch(WebDriver driver);
}
