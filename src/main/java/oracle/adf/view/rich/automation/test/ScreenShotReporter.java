package oracle.adf.view.rich.automation.test;

import java.io.File;

public interface ScreenShotReporter {
  /**
   * Add the given file as an attachment to the current test report.
   * The given file is assumed to be a screenshot.
   * 
   * @param screenShotFile The file containing the captured screen shot.
   */
  void addScreenShotFile(File screenShotFile);
}
