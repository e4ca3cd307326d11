/*
 * Builds the test page URL from TestConfig through one UrlFactory chosen when the class
 * initializes. That factory is the first provider found by ServiceLoader, or the built-in
 * implementation when none is found or loading fails. __buildUrl just delegates to it, so every
 * test uses the same strategy for the life of the class.
 */
package oracle.adf.view.rich.automation.test;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

final class UrlFactories
{
  private UrlFactories() {}

  private static final UrlFactory _INSTANCE;

  /**
   * Builds the URL to be used in the test classes based on testconfig.xml values. 
   * @param config TestConfig to use for the url.
   * @param testBase the test requesting the url.
   * @return the url
   * @throws IllegalStateException if hostname or pagename are null or empty
   */
  static String __buildUrl(TestConfig config, TestBase testBase)
  {
    return _INSTANCE.createServerUrl(config, testBase);
  }

  private static class UrlFactoryImpl implements UrlFactory
  {
    @Override
    public String createServerUrl(TestConfig config, TestBase testBase)
    {
      // Host can be either an IP or hostname, so check for null/empty
      String host = config.getHostName();
      // Host and page are checked before anything is appended, so a missing value throws
      // IllegalStateException naming the field instead of yielding a partial URL.
      _failIfNotSet(config.getHostName(), "HOST NAME");
      _failIfNotSet(config.getHomePage(), "PAGE NAME");

      StringBuilder builder = new StringBuilder();
      if (config.useSecureHttp())
        builder.append(_HTTPS);
      else
        builder.append(_HTTP);

      builder.append(host);
      _appendIfSet(builder, config.getPort(), _PORT_DELIMITER);
      _appendIfSet(builder, config.getContextRoot(), _FORWARD_SLASH);
      _appendIfSet(builder, config.getAppRoot(), _FORWARD_SLASH);

      // Pagename is never null or empty here.
      builder.append(_FORWARD_SLASH).append(config.getHomePage());

      if (_LOG.isLoggable(Level.FINE))
      {
        _LOG.fine("URL built is: " + builder.toString());
      }

      return builder.toString();

    }

    private void _appendIfSet(StringBuilder builder, String param, char prefix)
    {
      if (param != null && !param.isEmpty())
      {
        builder.append(prefix).append(param);
      }
    }

    private void _failIfNotSet(Object param, String message)
    {
      if (param != null && !param.toString().isEmpty())
      {
        return;
      }
      else
      {
        throw new IllegalStateException(MessageFormat.format(_CONFIGURATION_ERROR_MSG, message));
      }
    }
  }

  /**
   * Static initializers run in textual order, so these constants are already set when the static
   * block below uses _LOG.
   */
  private static final Logger _LOG = Logger.getLogger(UrlFactoryImpl.class.getName());
  private static final String _CONFIGURATION_ERROR_MSG =
    "Invalid TestConfig used. {0} cannot be null or empty.";
  private static final String _HTTP = "http://";
  private static final String _HTTPS = "https://";
  private static final char _FORWARD_SLASH = '/';
  private static final char _PORT_DELIMITER = ':';

  static
  {
        //Load the UrlFactory configured. 
        UrlFactory factory = null;

        try
        {
          Iterator<UrlFactory> urlFactoryIterator =
                      ServiceLoader.load(UrlFactory.class).iterator();
          if (urlFactoryIterator.hasNext())
          {
            factory = urlFactoryIterator.next();
          }

          // Only the first provider is used; the others are just named in a warning, each followed
          // by a comma.
          if (urlFactoryIterator.hasNext())
          {
            StringBuilder extraFactories = new StringBuilder();
            while (urlFactoryIterator.hasNext())
            {
              UrlFactory extraFactory = urlFactoryIterator.next();
              if (extraFactory != null)
              {
                extraFactories.append(extraFactory.getClass().getName()).append(',');
              }
            }

            if (_LOG.isLoggable(Level.WARNING))
            {
              _LOG.warning("Found more than one UrlFactory configured. The factories configured " +
                           "were: " + extraFactories);
            }
          }
        }
        catch (Exception | ServiceConfigurationError e)
        {
          // A ServiceConfigurationError can also arise from hasNext() or next() while the extras
          // are listed; the factory already taken is then still used.
          _LOG.severe(e.getMessage());
        }

        // This is the only assignment of the final field, and it happens on every path through the
        // block.
        _INSTANCE = factory != null ? factory : new UrlFactoryImpl();
        if (_LOG.isLoggable(Level.INFO))
        {
          _LOG.info("UrlFactory class that will be used is: " + _INSTANCE.getClass().getName());
        }
      }
}
