package oracle.adf.view.rich.automation.test;

/**
 * Factory that builds the server URL used to start the automation.
 *
 */
public interface UrlFactory
{
    
    /**
     * Creates and returns the URL for starting the automation based on the test config passed.
     * @param config Configuration of the test session. The URL would be constructed based on host,
     * port, context root, and app root 
     * @param tb
     * @return the server URL
     */
    public String createServerUrl(TestConfig config, TestBase tb);

}
