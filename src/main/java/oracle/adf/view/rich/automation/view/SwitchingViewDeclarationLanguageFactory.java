/*
 * Resolves the view declaration language from a forced view id when the request has one, else from
 * the requested id, always by asking the wrapped factory. The configurator copies the forced id
 * from the session into the request map at request start when automation is enabled.
 */
package oracle.adf.view.rich.automation.view;

import javax.faces.context.FacesContext;
import javax.faces.view.ViewDeclarationLanguage;
import javax.faces.view.ViewDeclarationLanguageFactory;

import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.view.faces.util.rich.LoggerUtils;

public class SwitchingViewDeclarationLanguageFactory extends ViewDeclarationLanguageFactory
{
  private ViewDeclarationLanguageFactory _wrapped;
  public SwitchingViewDeclarationLanguageFactory(ViewDeclarationLanguageFactory factory)
  {
    this._wrapped = factory;
  }

  @Override
  public ViewDeclarationLanguage getViewDeclarationLanguage(String viewId)
  {
      String forcedViewId = SwitchingViewDeclarationLanguageConfigurator.getForcedViewId(FacesContext.getCurrentInstance().getExternalContext());

      if (null != forcedViewId) 
      {
          // The forced id replaces viewId entirely, so every view in this request resolves through
          // one language.
          ViewDeclarationLanguage vdl = _wrapped.getViewDeclarationLanguage(forcedViewId);

          if (_LOG.isInfo()) 
          {
              _LOG.info("Forced ViewDeclarationFactory instance: " + vdl.getClass().getName());
          }

          return vdl;
      }

      return _wrapped.getViewDeclarationLanguage(viewId);
  }
  
  private static final ADFLogger _LOG = LoggerUtils.createADFLogger(SwitchingViewDeclarationLanguageFactory.class);
}
