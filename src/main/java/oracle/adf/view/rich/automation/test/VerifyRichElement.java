package oracle.adf.view.rich.automation.test;

/**
 * Interface that defines common verification methods to be used for RichElement objects.
 */
public interface VerifyRichElement
{
    /**
     * Verifies that the expected value and the actual value of a component property are equal.
     * @param name component name
     * @param property property name
     * @param value expected value
     * @param message error message
     */
    public abstract void verifyComponentValue(String name, String property, 
                                              Object value, String message);


    /**
     * Verifies width and height of an element against expected values.
     * @param component component name
     * @param expectedWidth desired width of control
     * @param expectedHeight desired height of control
     */
    public abstract void verifyComponentDimensions(String component, int expectedWidth, int expectedHeight);

    /**
     * Validates width and height of an element against min and max boundary values respectively.
     * @param component component name
     * @param minWidth minimum desired width of component
     * @param maxWidth maximum desired width of component
     * @param minHeight minimum desired height of component
     * @param maxHeight maximum desired height of component
     */
    public abstract void verifyComponentDimensionsWithinRange(String component, int minWidth, int maxWidth, 
                                                                                  int minHeight, int maxHeight);

    /**
     * Verify element is editable.
     * 
     * @param name
     * @param isEditable
     */
    public abstract void verifyEditable(String name, boolean isEditable);
    

    /**
     * Confirms element is present on the screen.
     * @param elementName
     */
    public abstract void verifyElement(String elementName);

    /**
     * Confirms element is not present on the screen.
     * @param elementName
     */
    public abstract void verifyElementNotPresent(String elementName);

    /**
     * Confirms element is editable.
     * 
     * @param id
     */
    public abstract void verifyIsEditable(String id);

    /**
     * Confirms element is not editable.
     * 
     * @param id
     */
    public abstract void verifyIsNotEditable(String id);

    /**
     * Confirms text is not present on the screen.
     * 
     * @param id
     */
    public abstract void verifyTextIsNotPresent(String id);

    /**
     * Confirms text is present on the screen.
     * 
     * @param id
     */
    public abstract void verifyTextIsPresent(String id);

    /**
     * Confirms text is present or not present on the screen.
     * 
     * @param label
     * @param isPresent
     */
    public abstract void verifyTextPresent(String label, boolean isPresent);
}
