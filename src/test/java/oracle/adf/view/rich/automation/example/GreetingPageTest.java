/*
 * Shows a test as a user writes it: it starts on components.html, types a name into it1::content,
 * picks Blue in soc1 and checks the summary text.
 */
package oracle.adf.view.rich.automation.example;

import oracle.adf.view.rich.automation.test.TestConfigBuilder;
import oracle.adf.view.rich.automation.test.selenium.RichWebDriverTest;

import org.junit.Test;

/**
 * The README's example: a test class as a user writes it.
 */
public class GreetingPageTest extends RichWebDriverTest {

  public GreetingPageTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @Test
  public void greetsWithTheChosenColor() {
    startupTest("components.html", "Rich Components");
    doType("it1::content", "Ada", true);
    select("soc1", "label=Blue");
    // verifyEquals takes a description first, then the expected and the actual value.
    verifyEquals("the greeting", "Hello Ada, you chose Blue", getElementText("summary"));
  }
}
