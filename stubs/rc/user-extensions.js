// Stand-in for the rich commands that a real rich application gives its Selenium RC server: the
// commands RichSelenium sends and the rich= locator, working on the page's client runtime.
// Arguments come as RichSelenium marshals them (type letter, then data, '|' between) and answers
// go back as it unmarshals them (type letter, then data; 'n' is null).

function richWindow() {
  return selenium.browserbot.getCurrentWindow();
}

function richUnmarshall(text) {
  var type = text.charAt(0), data = text.substring(1);
  if (type == 'n') return null;
  if (type == 'f') return parseFloat(data);
  if (type == 'b') return data == '1';
  if (type == 's') return data;
  throw new SeleniumError('Unknown type specifier: ' + type);
}

function richUnmarshallAll(args) {
  var parts = args.split('|'), values = [];
  for (var i = 0; i < parts.length; i++) {
    if (parts[i].length > 0) values.push(richUnmarshall(parts[i]));
  }
  return values;
}

function richMarshall(value) {
  if (value === null || value === undefined) return 'n';
  if (typeof value == 'boolean') return 'b' + value;
  if (typeof value == 'number') return 'f' + value;
  return 's' + String(value);
}

function richComponent(locator) {
  var id = locator.indexOf('rich=') == 0 ? locator.substring('rich='.length) : locator;
  var win = richWindow();
  var component = win.AdfPage && win.AdfPage.PAGE ? win.AdfPage.PAGE.findComponent(id) : null;
  if (!component) throw new SeleniumError('Rich component not found: ' + locator);
  return component;
}

function richDomElement(locator) {
  return richWindow().AdfRichUIPeer.getDomElementForComponent(richComponent(locator));
}

// the open dialog windows, by name
function richDialogIds() {
  var ids = [], opened = selenium.browserbot.openedWindows;
  for (var name in opened) {
    if (!selenium.browserbot._windowClosed(opened[name])) ids.push(name);
  }
  return ids;
}

// the browser-specific bots copied BrowserBot's locators when they were defined, so each gets it too
(function (bots) {
  var locateElementByRich = function (locator, inDocument, inWindow) {
    var component = inWindow.AdfPage && inWindow.AdfPage.PAGE ? inWindow.AdfPage.PAGE.findComponent(locator) : null;
    return component ? inWindow.AdfRichUIPeer.getDomElementForComponent(component) : null;
  };
  for (var i = 0; i < bots.length; i++) {
    if (bots[i]) bots[i].prototype.locateElementByRich = locateElementByRich;
  }
})([BrowserBot, window.MozillaBrowserBot, window.KonquerorBrowserBot, window.SafariBrowserBot,
    window.OperaBrowserBot, window.IEBrowserBot]);

Selenium.prototype.doWaitForRichPageToLoad = function (timeout) {
  return Selenium.decorateFunctionWithTimeout(function () {
    try {
      var win = richWindow();
      return win.document.readyState == 'complete' && !!(win.AdfPage && win.AdfPage.PAGE &&
                                                         win.AdfPage.PAGE.isSynchronizedWithServer());
    } catch (loading) {
      return false;
    }
  }, timeout);
};

Selenium.prototype.getMarshalledRichComponent = function (locator) {
  return richMarshall(richComponent(locator).getClientId());
};

Selenium.prototype.getMarshalledRichComponentProperty = function (locator, property) {
  return richMarshall(richComponent(locator).getProperty(property));
};

Selenium.prototype.getSetMarshalledRichComponentProperty = function (locator, args) {
  var values = richUnmarshallAll(args);
  return richMarshall(richWindow().AdfRichAutomation.setRichComponentProperty(richDomElement(locator), values[0], values[1]));
};

Selenium.prototype.getMarshalledRichComponentFunction = function (locator, args) {
  var values = richUnmarshallAll(args);
  return richMarshall(richWindow().AdfRichAutomation.invokeRichComponentFunction(richDomElement(locator), values[0], values.slice(1)));
};

Selenium.prototype.getMarshalledRichComponentFunctionChain = function (locator, args) {
  return richMarshall(richWindow().AdfRichAutomation.invokeRichComponentFunctionChain(richDomElement(locator), richUnmarshallAll(args)));
};

Selenium.prototype.doWaitForRichPopupVisible = function (locator, timeout) {
  return Selenium.decorateFunctionWithTimeout(function () {
    return richComponent(locator).getVisible() === true;
  }, timeout);
};

Selenium.prototype.doWaitForRichPopupHidden = function (locator, timeout) {
  return Selenium.decorateFunctionWithTimeout(function () {
    return richComponent(locator).getVisible() !== true;
  }, timeout);
};

// the messages of Selenium's own logger at or above its threshold since the last call, one a line
Selenium.prototype.getSeleniumBrowserLog = function () {
  var lines = [];
  while (LOG.pendingMessages.length > 0) {
    var message = LOG.pendingMessages.shift();
    lines.push(message.type + '\t' + message.msg);
  }
  return lines.join('\n');
};

Selenium.prototype.doWaitForRichDialogLaunch = function (timeout) {
  return Selenium.decorateFunctionWithTimeout(function () {
    return richDialogIds().length > 0;
  }, timeout);
};

Selenium.prototype.doWaitForRichDialogReturn = function (args) {
  var values = richUnmarshallAll(args), id = values[0];
  var self = this;
  return Selenium.decorateFunctionWithTimeout(function () {
    for (var ids = richDialogIds(), i = 0; i < ids.length; i++) {
      if (ids[i] == id) return false;
    }
    self.doSelectWindow(null);
    return true;
  }, values[1]);
};

Selenium.prototype.doSelectRichDialog = function (args) {
  var values = richUnmarshallAll(args), id = values[0];
  var self = this;
  return Selenium.decorateFunctionWithTimeout(function () {
    for (var ids = richDialogIds(), i = 0; i < ids.length; i++) {
      if (ids[i] == id) {
        self.doSelectWindow(id);
        return true;
      }
    }
    return false;
  }, values[1]);
};

Selenium.prototype.getAllRichDialogIds = function () {
  var ids = richDialogIds();
  return ids.length == 0 ? 'n' : richMarshall(ids.join(','));
};
