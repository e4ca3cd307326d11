package oracle.adf.view.rich.automation.test;

import java.util.logging.Level;

/**
 * The browser log levels of the RC server. {@link #toString()} gives the name RC's
 * setBrowserLogLevel takes; each level also says which WebDriver browser log entries it keeps.
 */
public enum BrowserLogLevel
{
  /**
   * Level.ALL has the lowest intValue, so DEBUG keeps every entry.
   */
  DEBUG(Level.ALL),
  INFO(Level.INFO),
  WARN(Level.WARNING),
  ERROR(Level.SEVERE),
  OFF(Level.OFF);

  private BrowserLogLevel(Level lowestKept)
  {
    _lowestKept = lowestKept;
  }

  /**
   * Returns true when a browser log entry of the given level is at or above this level. OFF keeps
   * nothing.
   */
  public boolean keeps(Level entryLevel)
  {
    // OFF is excluded by name, because Level.OFF has the highest intValue and an entry at that
    // level would otherwise pass.
    return this != OFF && entryLevel.intValue() >= _lowestKept.intValue();
  }

  /**
   * The lower-case name RC takes: debug, info, warn, error or off.
   */
  @Override
  public String toString()
  {
    return name().toLowerCase();
  }

  private final Level _lowestKept;
}
