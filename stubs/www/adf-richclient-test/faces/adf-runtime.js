// Stand-in for the rich client runtime that a real application server sends with each page. It
// holds only what the test library calls: AdfPage.PAGE, component objects, AdfRichUIPeer, AdfAgent
// and AdfRichAutomation. Components are the page elements marked with data-rich-type; their
// properties are read from and written to the page itself.
(function (window, document) {
  var RS = String.fromCharCode(30), US = String.fromCharCode(31);
  var SECURE_PROPERTY_ERROR = '##SECURE_PROPERTY_ERROR##';
  // a client may not change these, as on a real server
  var SECURED = {disabled: true, readOnly: true};
  var components = {};
  var pending = 0;

  function AdfUIComponent(el) {
    this._el = el;
    this._type = el.getAttribute('data-rich-type');
    this._props = {};
  }
  var proto = AdfUIComponent.prototype;
  proto._part = function (suffix) { return document.getElementById(this._el.id + '::' + suffix); };
  proto._label = function () { return this._part('label'); };
  proto._content = function () { return this._part('content'); };
  // property name -> [getter, setter]; anything else is kept on the component
  proto._access = {
    id: [function () { return this._el.id; }],
    visible: [function () { return this._el.style.display != 'none'; },
              function (v) { this._el.style.display = v ? '' : 'none'; }],
    inlineStyle: [function () { return this._el.getAttribute('style') || ''; },
                  function (v) { this._el.setAttribute('style', v == null ? '' : v); }],
    styleClass: [function () { return this._el.className; }, function (v) { this._el.className = v || ''; }],
    shortDesc: [function () { return this._el.title; }, function (v) { this._el.title = v || ''; }],
    label: [function () { var l = this._label(); return l ? l.textContent : undefined; },
            function (v) { var l = this._label(); if (l) l.textContent = v == null ? '' : v; else this._props.label = v; }],
    disabled: [function () { var c = this._content(); return !!(c && c.disabled); }],
    value: [function () { var c = this._content(); return c ? c.value : this._props.value; },
            function (v) { var c = this._content(); if (c) c.value = v == null ? '' : v; else this._props.value = v; }],
    selectItems: [function () {
      var c = this._content(), items = [];
      for (var i = 0; c && c.options && i < c.options.length; i++)
        items.push({_label: c.options[i].text, _value: c.options[i].value});
      return items;
    }],
    disclosed: [function () { return this._el.getAttribute('data-disclosed') == 'true'; },
                function (v) { this._el.setAttribute('data-disclosed', v ? 'true' : 'false'); }],
    displayMode: [function () { return this._el.getAttribute('data-display-mode'); },
                  function (v) { this._el.setAttribute('data-display-mode', v); }]
  };
  proto.getProperty = function (name) {
    var access = this._access[name];
    var value = access ? access[0].call(this) : this._props[name];
    return value === undefined ? null : value;
  };
  proto.setProperty = function (name, value) {
    var old = this.getProperty(name);
    var access = this._access[name];
    if (access && access[1]) access[1].call(this, value); else this._props[name] = value;
    AdfPage.PAGE._fire(this, name);
    return old;
  };
  proto.getClientId = function () { return this._el.id; };
  proto.getVisible = function () { return this.getProperty('visible'); };
  proto.getInlineStyle = function () { return this.getProperty('inlineStyle'); };
  proto.getStyleClass = function () { return this.getProperty('styleClass'); };
  proto.getAbsoluteLocator = function () { return this._el.id; };
  proto.getReadyState = function () { return 4; };
  proto.getComponentType = function () { return this._type; };
  proto.scrollIntoView = function (alignTop) { this._el.scrollIntoView(alignTop !== false); };
  proto.focus = function () { (this._content() || this._el).focus(); };
  proto.getAccessibleName = function () {
    return this._el.getAttribute('aria-label') || this.getProperty('label') || this._el.title || '';
  };

  function componentOf(domElement) {
    for (var e = domElement; e; e = e.parentNode) {
      if (e.id && components[e.id]) return components[e.id];
    }
    return null;
  }

  function bounds(el) {
    var r = el.getBoundingClientRect(), x = window.pageXOffset, y = window.pageYOffset;
    return {top: r.top + y, right: r.right + x, left: r.left + x, bottom: r.bottom + y};
  }

  function boundsText(el) {
    var b = bounds(el);
    return b.top + ',' + b.right + ',' + b.left + ',' + b.bottom;
  }

  window.AdfPage = {PAGE: {
    _listeners: [],
    isSynchronizedWithServer: function () { return pending == 0; },
    findComponent: function (id) { return components[id] || null; },
    getActiveComponentId: function () {
      var c = componentOf(document.activeElement);
      return c ? c.getClientId() : null;
    },
    simulateMouse: function (id) {
      var c = components[id];
      if (c) c._el.dispatchEvent(new MouseEvent('mouseover', {bubbles: true}));
    },
    // a partial request: a real round trip to the server, applied a moment after its answer
    sendPartialRequest: function (url, apply) {
      pending++;
      var xhr = new XMLHttpRequest();
      xhr.open('GET', url);
      xhr.onloadend = function () {
        setTimeout(function () {
          try { apply(xhr.responseText); } finally { pending--; }
        }, 400);
      };
      xhr.send();
    },
    addPropertyChangeListener: function (listener) { this._listeners.push(listener); },
    _fire: function (component, name) {
      for (var i = 0; i < this._listeners.length; i++) this._listeners[i](component, name);
    },
    _pollListeners: [],
    addPollListener: function (listener) { this._pollListeners.push(listener); }
  }};

  window.AdfRichUIPeer = {
    getDomElementForComponent: function (component) { return component ? component._el : null; }
  };

  window.AdfAgent = {AGENT: {
    getElementPageBounds: bounds,
    getDomDocument: function () { return document; },
    getComputedStyle: function (el) { return window.getComputedStyle(el); }
  }};

  window.AdfRichAutomation = {
    getRichComponentType: function (el) {
      var c = el && el.id ? components[el.id] : null;
      return c ? c.getComponentType() : null;
    },
    getRichComponentProperty: function (el, name) { return componentOf(el).getProperty(name); },
    getRichComponentProperties: function (el, names) {
      var c = componentOf(el), list = [];
      for (var i = 0; i < names.length; i++) list.push({name: names[i], value: c.getProperty(names[i])});
      return list;
    },
    setRichComponentProperty: function (el, name, value) {
      if (SECURED[name]) return SECURE_PROPERTY_ERROR;
      return componentOf(el).setProperty(name, value);
    },
    invokeRichComponentFunction: function (el, name, args) {
      var c = componentOf(el);
      return c[name].apply(c, args || []);
    },
    // flattened as: name, argument count, arguments..., each function called on the last result
    invokeRichComponentFunctionChain: function (el, flat) {
      var target = componentOf(el), i = 0;
      while (i < flat.length) {
        var name = flat[i], count = flat[i + 1];
        var args = flat.slice(i + 2, i + 2 + count);
        target = target[name].apply(target, args);
        i += 2 + count;
      }
      return target === undefined ? null : target;
    },
    getBodyBounds: function () { return boundsText(document.body); },
    getElementPageBounds: function (el) { return el ? boundsText(el) : 'null'; },
    getComputedStyle: function (el) {
      if (!el) return 'null';
      var cs = window.getComputedStyle(el), records = [];
      for (var i = 0; i < cs.length; i++) {
        var value = cs.getPropertyValue(cs.item(i));
        records.push(cs.item(i) + US + (value === '' ? 'undefined' : value));
      }
      return records.join(RS);
    },
    queueCachedPollEvents: function () {
      var listeners = AdfPage.PAGE._pollListeners;
      for (var i = 0; i < listeners.length; i++) listeners[i]();
    }
  };

  function register() {
    var marked = document.querySelectorAll('[data-rich-type]');
    for (var i = 0; i < marked.length; i++) components[marked[i].id] = new AdfUIComponent(marked[i]);
  }
  if (document.readyState == 'loading') document.addEventListener('DOMContentLoaded', register);
  else register();
})(window, document);
