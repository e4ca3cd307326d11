package oracle.adf.view.rich.automation.view;

import java.util.concurrent.ConcurrentMap;

import javax.faces.context.ExternalContext;

import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.view.faces.util.rich.LoggerUtils;

import org.apache.myfaces.trinidad.config.Configurator;
import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * Copies a forced view id from a request parameter into session scope and republishes it per
 * request, only when automation is enabled.
 */
public class SwitchingViewDeclarationLanguageConfigurator extends Configurator {
    private static final String _ENABLE_AUTOMATION_PARAM =
        "oracle.adf.view.rich.automation.ENABLED";
    private static final String _PARAM_NAME =
        "oracle.adf.view.rich.automation.FORCE_VIEW_ID_PARAM";

    public static String getForcedViewId(ExternalContext ec) {
        // Read the forced view id for the current request from the request map
        return (String) ec.getRequestMap().get(_PARAM_NAME);
    }

    public static void setForcedViewId(ExternalContext ec, String value) {
        // Store the param in the session so it is available for all subsequent requests; an empty value clears it
        if (null != value && !value.isEmpty()) {
            ec.getSessionMap().put(_PARAM_NAME, value);
        }
        else {
            ec.getSessionMap().remove(_PARAM_NAME);
        }
    }



    /**
     * Lookup order is application map, then JVM system property, then context init parameter;
     * anything other than "true" (case ignored) means disabled. The computed value is never stored
     * back into the application map.
     */
    static boolean __isAutomationEnabled(ExternalContext ec,  RequestContext reqContext)
    {
      ConcurrentMap<String, Object> appMap = reqContext.getApplicationScopedConcurrentMap();
      // first look for the value in the application scoped map
      Boolean isAutomationEnabled = (Boolean)appMap.get(_ENABLE_AUTOMATION_PARAM); 
      
      // if not in the scoped map we have to search the jvm args and the context parameter
      if(isAutomationEnabled == null)
      {    
        String automationProperty = System.getProperty(_ENABLE_AUTOMATION_PARAM);
        
        // didn't find it in the jvm arguments so search the context parameters
        if(automationProperty == null)
        {
          automationProperty = ec.getInitParameter(_ENABLE_AUTOMATION_PARAM);
        }
        isAutomationEnabled = "true".equalsIgnoreCase(automationProperty);
      }
      
      return isAutomationEnabled;
    }
                
    @Override
    public void beginRequest(ExternalContext externalContext) 
    {
      // When automation is off, nothing is written to the request map, so getForcedViewId returns
      // null and the factory never forces a view.
      if (!__isAutomationEnabled(externalContext,RequestContext.getCurrentInstance())) 
      {
          return;
      }
      
      // the parameter when found as a request parameter is stored in the session so it is retained through JSF navigation
      if (null != _initParam) 
      {
          // Only a present parameter changes the session; an empty value clears the stored id,
          // while an absent one leaves it unchanged.
          String paramVal = externalContext.getRequestParameterMap().get(_initParam);
          if (null != paramVal) 
          {
              setForcedViewId(externalContext, paramVal);
          }
      }
      
      // Set the request scoped parameter so that it is available for all subsequent request processing
      externalContext.getRequestMap().put(_PARAM_NAME, externalContext.getSessionMap().get(_PARAM_NAME));
      
      if (_LOG.isInfo()) 
      {
          String vid = getForcedViewId(externalContext);
          if (null != vid) 
          {
              _LOG.info("Forced view id is set to: " + vid);
          }
      }
    }

    @Override
    public void init(ExternalContext externalContext) 
    {
      // Holds the name of the request parameter to read, not the view id; null disables request
      // overrides entirely.
      _initParam = externalContext.getInitParameter(_PARAM_NAME);
    }

    private static final ADFLogger _LOG = LoggerUtils.createADFLogger(SwitchingViewDeclarationLanguageConfigurator.class);
    private String _initParam;

}
