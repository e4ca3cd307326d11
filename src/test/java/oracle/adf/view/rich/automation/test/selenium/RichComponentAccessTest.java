/*
 * Reaches rich components through the page's client runtime. getRichWebElement takes a bare or
 * rich= locator and returns an element whose component is typed by its kind: QueryComponent and
 * SelectOneChoiceComponent for mapped kinds, RichComponent for the rest. The tests set and read
 * properties, call functions and chains of functions, read accessors, and check that the
 * deprecated helpers on the test base give the same results. Each test reopens the page, so values
 * start at the defaults: the name is empty and the choice is Red.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import oracle.adf.view.rich.automation.test.TestConfigBuilder;
import oracle.adf.view.rich.automation.test.component.QueryComponent;
import oracle.adf.view.rich.automation.test.component.RichComponent;
import oracle.adf.view.rich.automation.test.component.SelectOneChoiceComponent;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.NoSuchElementException;

/**
 * Rich components through the page runtime: the mapped classes, properties, functions and
 * accessors, and the deprecated calls of BaseRichWebDriverTest.
 */
public class RichComponentAccessTest extends RichWebDriverTest {

  public RichComponentAccessTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @Before
  public void openPage() {
    startupTest("components.html", "Rich Components");
  }

  @Test
  public void componentTypesMapToTheirClasses() {
    QueryComponent query = getRichWebElement("qry1").getRichComponent();
    verifyTrue("disclosed", query.isDisclosed());
    verifyEquals("display mode", "basic", query.getDisplayMode());
    // rich= and a bare id are both accepted here.
    verifyTrue("mapped", getRichWebElement("rich=soc1").getRichComponent() instanceof SelectOneChoiceComponent);
    verifyEquals("unmapped types get the base class", RichComponent.class, getRichWebElement("it1").getRichComponent().getClass());
    try {
      // An id= locator is not a rich locator and is rejected.
      getRichWebElement("id=it1");
      fail("not a rich locator");
    } catch (IllegalArgumentException expected) {
    }
    try {
      // An unknown component ends in Selenium's NoSuchElementException, not in a null.
      getRichWebElement("noSuchComponent");
      fail("no such component");
    } catch (NoSuchElementException expected) {
    }
  }

  @Test
  public void propertiesAndFunctions() {
    RichComponent input = getRichWebElement("it1").getRichComponent();
    // setProperty returns the previous value, here the empty starting value.
    verifyEquals("previous value", "", input.setProperty("value", "Ada"));
    verifyEquals("new value", "Ada", input.getProperty("value"));
    // Setting a property through the component triggers the page's own update of the summary.
    verifyEquals("the page heard it", "Hello Ada, you chose Red", getElementText("summary"));
    Map<String, Object> properties = input.getProperties(Arrays.asList("value", "label"));
    verifyEquals("properties", "Ada", properties.get("value"));
    verifyEquals("properties", "Name", properties.get("label"));
    // A refused property returns null and has no effect, so the field stays enabled.
    verifyEquals("a secured property is refused", null, input.setProperty("disabled", true));
    verifyTrue("and stays unset", isEnabled("it1::content"));
    // The function's result comes back, and setProperty returns the old label.
    verifyEquals("function", "Name", input.invokeFunction("setProperty", "label", "Full name"));
    // Each function runs on the previous result. getProperty("label") gives "Full name", and
    // toUpperCase, with null arguments, gives "FULL NAME".
    verifyEquals("function chain", "FULL NAME", input.invokeFunctionChain(new String[] { "getProperty", "toUpperCase" },
                                                                       new Object[][] { { "label" }, null }));
  }

  @Test
  public void componentAccessors() {
    RichComponent query = getRichWebElement("qry1").getRichComponent();
    verifyEquals("client id", "qry1", query.getClientId());
    verifyEquals("id", "qry1", query.getId());
    verifyTrue("visible", query.isVisible());
    // The style reads back in the browser's rgb form.
    verifyEquals("inline style", "color: rgb(0, 0, 128)", query.getInlineStyle());
    verifyEquals("style class", "query", query.getStyleClass());
    verifyEquals("absolute locator", "qry1", query.getAbsoluteLocator());
    verifyTrue("ready", query.isReady());
    query.scrollIntoView();
    RichComponent input = getRichWebElement("it1").getRichComponent();
    verifyEquals("accessible name", "Name", input.getAccessibleName());
    input.focus();
    verifyComponentHasFocus("it1");
  }

  @Test
  @SuppressWarnings("deprecation")
  public void deprecatedRichCallsOfTheTestBase() {
    // The choice moves from value 0 to 1, and the summary shows Green.
    verifyEquals("previous value", "0", setRichComponentProperty("soc1", "value", "1"));
    verifyEquals("value", "1", getRichComponentProperty("rich=soc1", "value"));
    verifyEquals("the page heard it", "Hello nobody, you chose Green", getElementText("summary"));
    Map<String, Object> properties = getRichComponentProperties("soc1", new HashSet<String>(Arrays.asList("value", "label")));
    verifyEquals("properties", "Color", properties.get("label"));
    verifyEquals("function", "soc1", callRichComponentFunction("soc1", "getClientId"));
    // Empty argument arrays work for calls without arguments, just as null does above.
    verifyEquals("function chain", "SOC1", callRichComponentFunctionChain("soc1", new String[] { "getClientId", "toUpperCase" },
                                                                         new Object[][] { {}, {} }));
  }
}
