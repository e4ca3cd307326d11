package oracle.adf.view.rich.automation.test;

/**
 * Builder for creating various flavors of TestConfig objects.
 * 
 */
public class TestConfigBuilder 
{
    /**
     * Returns one shared instance built in a static block, so every caller gets the same object
     * with host "localhost", port "9080", no home page and PROGRAMMATIC dialog detection.
     */
    public static final TestConfig defaultConfig()
    {
        return _DEFAULT_TEST_CONFIG;
    }
    
    /**
     * Returns a TestConfigBuilder pre-set with some defaults. 
     * You can modify the builder further before 
     * calling build to create desired configuration.
     */
    public static final TestConfigBuilder defaultBuilder()
    {
        // Only the app and context roots are preset; host, port and home page stay null until set,
        // and build() does not fill them from the defaults.
        return new TestConfigBuilder().setAppRoot(_DEFAULT_APP_ROOT).
                setContextRoot(_DEFAULT_CONTEXT_ROOT);
    }
    
    /**
     * Use this when you want a config with all null values. 
     * A call to getter methods on the returned config will retrieve null for all String values;
     * the dialog detection is PROGRAMMATIC.
     */
    @SuppressWarnings("oep.deprecated")
    @Deprecated
    public static final TestConfig nullConfig()
    {
        return _NULL_TEST_CONFIG;
    }
    
    public final TestConfigBuilder setAppRoot(String appRoot)
    {
        this._appRoot = appRoot;
        return this;
    }
    
    public final TestConfigBuilder setContextRoot(String contextRoot)
    {
        this._contextRoot = contextRoot;
        return this;
    }
    
    public final TestConfigBuilder setHomePage(String homePage)
    {
        this._homePage = homePage;
        return this;
    }
    
    public final TestConfigBuilder setHomePageTitle(String homePageTitle)
    {
        this._homePageTitle = homePageTitle;
        return this;
    }
    
    /**
     * Rejects null here, but a builder that never calls this still builds a config with a null
     * host name.
     */
    public final TestConfigBuilder setHostName(String hostName)
    {
        if (hostName == null)
        {
            throw new NullPointerException("Host name cannot be set to null");
        }
        
        this._hostName = hostName;
        return this;
    }
    
    public final TestConfigBuilder setPort(String port)
    {
        this._portNumber = port;
        return this;
    }
    
    public final TestConfigBuilder setDialogDetection(final TestConfig.DialogDetection dialogDetection)
    {
        // A null argument is stored as given and replaces the PROGRAMMATIC default.
        _dialogDetection = dialogDetection;
        return this;
    }

    public final TestConfigBuilder setUseSecureHttp(boolean useHttps)
    {
        this._useSecureHttp = useHttps;
        return this;
    }    
    
    /**
     * Each call creates a new config from the current field values, so one builder can produce
     * several configs as it is changed between calls.
     */
    public final TestConfig build()
    {
        return new TestConfig(_useSecureHttp, _hostName, _portNumber, _contextRoot, _appRoot
            , _homePage, _homePageTitle, _dialogDetection);
    }
    
    private boolean _useSecureHttp;
    private String      _hostName;
    private String      _portNumber;
    private String      _appRoot;
    private String      _contextRoot;
    private String      _homePageTitle;
    private String      _homePage;
    /**
     * PROGRAMMATIC is the only field with a non-null default, matching both shared configs.
     */
    private TestConfig.DialogDetection _dialogDetection = TestConfig.DialogDetection.PROGRAMMATIC;

    // todo: get/set this from some global parameter(system, environment, etc.)
    private static final String  _DEFAULT_HOSTNAME     = "localhost";
    private static final String  _DEFAULT_PORT         = "9080";
    private static final boolean _DEFAULT_USE_SECURE_HTTP = false;
    private static final String  _DEFAULT_CONTEXT_ROOT  = "adf-richclient-test";
    private static final String  _DEFAULT_APP_ROOT      = "faces";

    /**
     * Both shared configs are built once in static blocks, which run after the constants above are
     * initialised.
     */
    private static final TestConfig _DEFAULT_TEST_CONFIG;
    static
    {
        // todo: read these config parameters from some persisted config
        _DEFAULT_TEST_CONFIG = new TestConfig(_DEFAULT_USE_SECURE_HTTP, _DEFAULT_HOSTNAME, 
                _DEFAULT_PORT, _DEFAULT_CONTEXT_ROOT, _DEFAULT_APP_ROOT,
                null, null, TestConfig.DialogDetection.PROGRAMMATIC);
    }
    
    private static final TestConfig _NULL_TEST_CONFIG;
    static
    {
        _NULL_TEST_CONFIG = new TestConfig(false, null, null, null, null, 
                                           null, null, TestConfig.DialogDetection.PROGRAMMATIC);
    }
}
