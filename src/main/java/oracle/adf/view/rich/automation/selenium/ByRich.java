package oracle.adf.view.rich.automation.selenium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.adf.view.rich.automation.test.component.RichWebElement;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.WrapsDriver;

/**
 * Locates the DOM element of a rich component by its client id, written as
 * {@code rich=<client id>}, through the page runtime.
 */
public class ByRich extends By
{
  /**
   * What the locator hands back.
   */
  public enum ReturnType
  {
    /** the component's DOM element as the driver finds it */
    WEB_ELEMENT,
    /** the DOM element wrapped as a {@link RichWebElement} */
    RICH_WEB_ELEMENT_WRAPPED
  }

  /**
   * @param richLocator the client id, with or without the "rich=" prefix
   * @param returnType what the locator hands back
   */
  public static ByRich locator(String richLocator, ReturnType returnType)
  {
    if (richLocator == null)
      throw new IllegalArgumentException("Rich locator cannot be null");
    // The prefix is stripped once and only at the start, so "rich=pt1:it1" gives "pt1:it1" and
    // "rich=rich=x" gives "rich=x".
    String clientId = richLocator.startsWith(_RICH_PREFIX) ?
                      richLocator.substring(_RICH_PREFIX.length()) : richLocator;
    return new ByRich(clientId, returnType);
  }

  @Override
  public List<WebElement> findElements(SearchContext context)
  {
    // Any context that is not a driver must wrap one, or the cast throws ClassCastException. The
    // lookup runs through the page runtime over the whole page, never within the context element.
    WebDriver driver = (context instanceof WebDriver) ? (WebDriver) context :
                       ((WrapsDriver) context).getWrappedDriver();
    WebElement el = (WebElement) ((JavascriptExecutor) driver).executeScript(_FIND_JS, _clientId);
    // The script yields null both when the page has no runtime and when no component has the id.
    // Either way the result is an empty list, and findElement turns that into
    // NoSuchElementException.
    if (el == null)
      return Collections.emptyList();
    List<WebElement> found = new ArrayList<WebElement>(1);
    found.add(_returnType == ReturnType.RICH_WEB_ELEMENT_WRAPPED ? RichWebElement.create(driver, el) : el);
    return found;
  }

  @Override
  public WebElement findElement(SearchContext context)
  {
    List<WebElement> found = findElements(context);
    if (found.isEmpty())
      throw new NoSuchElementException("Cannot locate rich component: " + _clientId);
    return found.get(0);
  }

  @Override
  public String toString()
  {
    return "By.rich: " + _clientId;
  }

  private ByRich(String clientId, ReturnType returnType)
  {
    _clientId = clientId;
    _returnType = returnType;
  }

  private final String _clientId;
  private final ReturnType _returnType;

  private static final String _RICH_PREFIX = "rich=";
  /**
   * AdfPage is tested first, so a page without the rich runtime returns null instead of raising a
   * script error.
   */
  private static final String _FIND_JS =
    "if (typeof AdfPage === 'undefined' || !AdfPage.PAGE) return null;" +
    "var comp = AdfPage.PAGE.findComponent(arguments[0]);" +
    "return comp ? AdfRichUIPeer.getDomElementForComponent(comp) : null;";
}
