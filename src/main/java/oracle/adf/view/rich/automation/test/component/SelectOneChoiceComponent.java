/*
 * Drives a drop-down through the base component's script bridge: it reads the "selectItems"
 * property as a list of maps keyed "_label" and "_value", picks one entry, and writes that entry's
 * value to the "value" property. Selecting by value skips the list and writes directly, and each
 * write waits for the server before and after.
 */
package oracle.adf.view.rich.automation.test.component;

import java.util.List;
import java.util.Map;

import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Test component for adf:selectOneChoice dropDownComponents.
 */
public class SelectOneChoiceComponent extends RichComponent
{

    public SelectOneChoiceComponent(WebDriver webDriver, WebElement webElement)
    {
        super(webDriver, webElement);
    }

    /**
     * Selects an item based on a label.
     * 
     * @param label
     *            - String value of the label to select.
     */
    public void selectByLabel(String label)
    {
        final List<Map> selectItems = _getSelectItems();
        boolean matched = false;
        if (selectItems != null)
        {
            for (Map item : selectItems)
            {
                if (label.equals(item.get(_LABEL_KEY)))
                {
                    // The first entry whose label matches wins, so with duplicate labels the
                    // earlier item is selected.
                    _setValue(item.get(_VALUE_KEY));
                    matched = true;
                    break;
                }
            }
        }
        if (!matched)
        {
            // Thrown both when the list is absent and when no label matched.
            throw new NoSuchElementException("Cannot locate element with label: " + label);
        }
    }

    /**
     * Selects an item based on a value.
     * 
     * @param value
     *            - String value
     */
    public void selectByValue(String value)
    {
        // The value is not checked against the select items before it is written.
        _setValue(value);
    }

    /**
     * Selects an item by index.
     * 
     * @param index
     *            - int value
     */
    public void selectByIndex(int index)
    {
        final List<Map> selectItems = _getSelectItems();
        boolean matched = false;
        // An index equal to the size fails here; with three items, index 3 throws.
        if (selectItems != null && (index < selectItems.size()))
        {
            Map item = selectItems.get(index);
            _setValue((String)item.get(_VALUE_KEY));
            matched = true;
        }
        if (!matched)
        {
            throw new NoSuchElementException("Cannot locate element with index: " + index);
        }
    }

    private void _setValue(Object value)
    {
        setProperty("value", value);
    }

    @SuppressWarnings("unchecked")
    private List<Map> _getSelectItems()
    {
        return getProperty("selectItems");
    }

    private static final String _VALUE_KEY = "_value";
    private static final String _LABEL_KEY = "_label";

}
