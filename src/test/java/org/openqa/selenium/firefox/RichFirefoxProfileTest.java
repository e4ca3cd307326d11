/*
 * Lays a RichFirefoxProfile out on disk and reads its user.js. The file must hold the preferences
 * shipped with the library together with one preference set in the test. Setting a frozen
 * preference must throw IllegalArgumentException, and no browser is started.
 */
package org.openqa.selenium.firefox;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The preferences of META-INF/adf-webdriver-firefox-prefs.json reach the profile laid out on disk;
 * no Firefox is needed for that.
 */
public class RichFirefoxProfileTest {

  @Test
  public void shippedPreferencesReachTheProfile() throws Exception {
    RichFirefoxProfile profile = new RichFirefoxProfile();
    profile.setPreference("dom.max_script_run_time", 120);
    File dir = profile.layoutOnDisk();
    String prefs = new String(Files.readAllBytes(new File(dir, "user.js").toPath()), "UTF-8");
    assertTrue(prefs, prefs.contains("user_pref(\"dom.disable_open_during_load\", false);"));
    assertTrue(prefs, prefs.contains("user_pref(\"browser.startup.homepage\", \"about:blank\");"));
    // A mutable preference set before layout replaces the shipped value with 120.
    assertTrue("a mutable one is overridden", prefs.contains("user_pref(\"dom.max_script_run_time\", 120);"));
    try {
      // A frozen preference is refused even after the profile has been laid out.
      profile.setPreference("xpinstall.signatures.required", true);
      fail("a frozen preference");
    } catch (IllegalArgumentException expected) {
    }
  }
}
