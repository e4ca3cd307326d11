package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.fail;

import java.util.List;

import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.WebElement;

/**
 * Reading a stand-in rich page with every locator form.
 */
public class ReadingPageTest extends RichWebDriverTest {

  public ReadingPageTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @Before
  public void openPage() {
    startupTest("components.html", "Rich Components");
  }

  @Test
  public void everyLocatorFormFindsItsElement() {
    verifyEquals("id=", "name", getElement("id=it1::content").getAttribute("name"));
    verifyEquals("bare id", "Hello nobody, you chose Red", getElementText("summary"));
    // A locator starting with // is taken as XPath without a prefix.
    verifyEquals("//", "Rich Components", getElementText("//h1"));
    verifyEquals("xpath=", "h1", getTagName("xpath=//*[@class='pageTitle']"));
    verifyEquals("css=", "Rich Components", getElementText("css=h1.pageTitle"));
    verifyEquals("tagName=", "Rich Components", getElementText("tagName=h1"));
    verifyEquals("className=", "div", getTagName("className=query"));
    verifyEquals("link=", "a", getTagName("link=Plain page"));
    verifyEquals("name=", "select", getTagName("name=color"));
    // rich= finds the element of the component with that client id.
    verifyEquals("rich=", "soc1", getElement("rich=soc1").getAttribute("id"));
    List<WebElement> options = findElements("css=#sel1 option");
    verifyEquals("findElements", 3, options.size());
  }

  @Test
  public void presenceVisibilityAndText() {
    verifyTrue("present", isElementPresent("summary"));
    verifyFalse("missing", isElementPresent("noSuchElement"));
    verifyTrue("displayed", isDisplayed("summary"));
    verifyFalse("hidden", isDisplayed("hidden1"));
    verifyTrue("text", isTextPresent("Hello nobody"));
    // Text inside a hidden element does not count as present.
    verifyFalse("hidden text is not present", isTextPresent("Hidden text"));
  }

  @Test
  public void valuesAttributesAndTags() {
    // The native content holds the option value 0 while the label shown is Red.
    verifyEquals("value", "0", getValue("soc1::content"));
    verifyEquals("attribute", "Your name", getAttribute("it1@title"));
    // Only the last @ splits off the attribute, so the @id inside the XPath predicate stays part
    // of the locator.
    verifyEndsWith("attribute of an xpath with @", "plain.html", getAttribute("xpath=//a[@id='plainLink']@href"));
    verifyEquals("tag", "div", getTagName("qry1"));
    try {
      // Without an @ no attribute is named, and the call is refused.
      getAttribute("it1");
      fail("a locator without @ names no attribute");
    } catch (IllegalArgumentException expected) {
    }
  }
}
