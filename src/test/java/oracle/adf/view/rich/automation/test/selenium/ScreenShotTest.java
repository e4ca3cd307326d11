/*
 * Checks screenshots against folders made per class. One folder receives the shots and starts with
 * a stale old.png, and a second folder stands for the screenshot server. The system properties are
 * set before any browser starts. The test takes a shot, then checks where it was written, that the
 * stale file is purged, that the reporter got the file and that a copy reached the server folder.
 * It ends by checking that shutting down adds one more shot.
 */
package oracle.adf.view.rich.automation.test.selenium;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import oracle.adf.view.rich.automation.test.ScreenShotReporter;
import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Screenshots: written under selenium.screenshot.dir, old ones purged once, reported, and copied
 * for a screenshot server.
 */
public class ScreenShotTest extends RichWebDriverTest {

  public ScreenShotTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @BeforeClass
  public static void prepareFolders() throws IOException {
    _dir = Files.createTempDirectory("shots").toFile();
    _serverDir = Files.createTempDirectory("served").toFile();
    // A one-byte stale file whose removal shows the purge.
    Files.write(new File(_dir, "old.png").toPath(), new byte[] { 1 });
    System.setProperty("selenium.screenshot.dir", _dir.getPath());
    // Only the copy into the folder is checked, and the URL is just required to be set.
    System.setProperty("view.screen.shot.url", "http://localhost/shots");
    System.setProperty("view.screen.shot.folder", _serverDir.getPath());
  }

  @Test
  public void screenShotIsWrittenReportedAndCopied() throws IOException {
    final List<File> reported = new ArrayList<File>();
    // The reporter must be installed before the shot for it to be told about the file.
    setScreenShotReporter(new ScreenShotReporter() {
        public void addScreenShotFile(File screenShotFile) {
          reported.add(screenShotFile);
        }
      });
    startupTest("components.html", "Rich Components");
    File shot = takeScreenShot();
    verifyNotEquals("a screenshot", null, shot);
    verifyEquals("in the folder", _dir, shot.getParentFile());
    // ImageIO returns null for bytes it cannot decode, so this checks for a real image.
    verifyTrue("a PNG", ImageIO.read(shot) != null);
    verifyFalse("the old one is purged", new File(_dir, "old.png").exists());
    verifyEquals("reported", shot, reported.get(0));
    verifyTrue("copied for the server", new File(_serverDir, shot.getName()).isFile());

    // Passing true takes one more screenshot while the browser shuts down.
    shutdownBrowser(true);
    // The count is 2 because old.png was purged, leaving the first shot and the one from shutdown.
    verifyEquals("one more at shutdown", 2, _dir.list().length);
  }

  private static File _dir;
  private static File _serverDir;
}
