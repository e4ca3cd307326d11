/*
 * Extends FirefoxProfile with two constructors that only add fine-level logging, and a method that
 * opens a JSON resource through the current thread's context class loader and returns it as a
 * character Reader. Any IOException is logged and turned into an unchecked WebDriverException.
 */
package org.openqa.selenium.firefox;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.Beta;
import org.openqa.selenium.WebDriverException;

/**
 * A FirefoxProfile whose custom preferences are read from the classpath resource
 * META-INF/adf-webdriver-firefox-prefs.json.
 */
public class RichFirefoxProfile extends FirefoxProfile {
  public RichFirefoxProfile() {
    _LOG.fine("Created RichFirefoxProfile.");
  }

  /**
   * Passes an existing profile directory to the FirefoxProfile constructor, while the no-argument
   * constructor uses the implicit superclass default.
   */
  public RichFirefoxProfile(final File profileDir) {
    super(profileDir);
    _LOG.fine("Created RichFirefoxProfile at " + profileDir);
  }

  @Beta
  public Reader onlyOverrideThisIfYouKnowWhatYouAreDoing() {
    try {
      _LOG.fine("Reading custom firefox profile config file at " + "META-INF/adf-webdriver" +
                              "-firefox-prefs.json");
      final URL resource =
        Thread.currentThread().getContextClassLoader().getResource("META-INF/adf-webdriver" +
                                                               "-firefox-prefs.json");
      // The caller owns the returned Reader and must close it, which also closes the underlying
      // resource stream.
      return new InputStreamReader(resource.openStream());
    } catch (IOException e) {
      _LOG.log(Level.SEVERE, "Exception while reading custom firefox profile at " +
                             "META-INF/adf-webdriver-firefox-prefs.json", e);
      // Rethrown unchecked so the method needs no throws clause, with the IOException kept as the
      // cause.
      throw new WebDriverException(e);
    }
  }

  private static final Logger _LOG = Logger.getLogger(RichFirefoxProfile.class.getName());
}
