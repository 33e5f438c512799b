/*
 * Widgets. A widget type is registered under the "type" name the server's configs give it:
 *
 *     FR.registerWidget("number", FR.extend(FR.Editor, {getValue: function () {...}}));
 *
 * FR.createWidget(config, el) makes the widget of config.type (FR.Widget for an unknown type);
 * el, when given, is the element the widget takes over (a cell of a composite), else render()
 * makes this.element. A widget is an observable: its config's listeners ({eventName, action,
 * target, once}) are called with the widget as this, on the widget's own events or, with a
 * target, on the target's (the report pane _g() fires "afterload" after each page).
 */
FR.widgetTypes = {};

FR.registerWidget = function (type, cls) {
    FR.widgetTypes[type] = cls;
    return cls;
};

FR.createWidget = function (config, el) {
    return new (FR.widgetTypes[config.type] || FR.Widget)(config, el);
};

FR.Widget = FR.extend(FR.Observable, {
    initialize: function (config, el) {
        this.options = config;
        this.element = el ? $(el) : $("<div/>");
        this.element.addClass("fr-widget");
        this.render();
        if (config.invisible) {
            this.element.hide();
        }
        if (config.disabled) {
            this.disable();
        }
        var self = this;
        $.each(config.listeners || [], function (i, l) {
            (l.target || self).on(l.eventName, l.action, self, l.once);
        });
    },

    render: function () {
    },

    enable: function () {
        this.disabled = false;
        this.element.removeClass("fr-disabled");
    },

    disable: function () {
        this.disabled = true;
        this.element.addClass("fr-disabled");
    },

    setText: function (text) {
        this.element.text(text);
    },

    getText: function () {
        return this.element.text();
    },

    setValue: function (value) {
        this.setText(value);
    },

    getValue: function () {
        return this.getText();
    }
});

/**
 * A bar of widgets (its items).
 */
FR.registerWidget("toolbar", FR.extend(FR.Widget, {
    render: function () {
        var bar = this.element.addClass("fr-toolbar");
        $.each(this.options.items || [], function (i, item) {
            bar.append(FR.createWidget(item).element);
        });
    }
}));

/**
 * A button: its icon (a class of toolbar.css) and text; a click fires "click", or, with a
 * menu (the configs of its items), opens the menu.
 */
FR.registerWidget("button", FR.extend(FR.Widget, {
    render: function () {
        var self = this, o = this.options;
        this.element.addClass("fr-button");
        if (o.icon) {
            this.element.append($("<span class='fr-button-icon'/>").addClass(o.icon));
        }
        this.element.append($("<span class='fr-button-text'/>").text(o.text || ""));
        if (o.menu) {
            this.element.addClass("fr-button-menu");
            this.menu = $("<ul class='fr-menu'/>").hide();
            $.each(o.menu, function (i, item) {
                $("<li class='fr-menu-item'/>").append(FR.createWidget(item).element).appendTo(self.menu);
            });
            this.element.append(this.menu);
        }
        this.element.click(function (e) {
            if (!$(e.target).closest(".fr-button").is(self.element)) {
                return;
            }
            e.stopPropagation();
            if (self.disabled) {
                return;
            }
            if (self.menu) {
                var open = self.menu.is(":visible");
                self.element.siblings().find(".fr-menu").hide();
                self.menu.toggle(!open);
            } else {
                $(".fr-menu").hide();
                self.fire("click", e);
            }
        });
    },

    setText: function (text) {
        this.element.children(".fr-button-text").text(text);
    },

    getText: function () {
        return this.element.children(".fr-button-text").text();
    }
}));

$(document).click(function () {
    $(".fr-menu").hide();
});

/**
 * A label showing its value.
 */
FR.registerWidget("label", FR.extend(FR.Widget, {
    render: function () {
        this.element.addClass("fr-label").text(this.options.value == null ? "" : this.options.value);
    }
}));

/**
 * A text editor: its input is editComp; a key released in it fires "afteredit" with the key
 * event.
 */
FR.Editor = FR.registerWidget("text", FR.extend(FR.Widget, {
    render: function () {
        var self = this;
        this.editComp = $("<input type='text' class='fr-editor'/>").attr("style", this.options.style || "");
        this.element.addClass("fr-editor-box").empty().append(this.editComp);
        this.editComp.keyup(function (e) {
            self.fire("afteredit", e);
        });
        if (this.options.value != null) {
            this.setValue(this.options.value);
        }
    },

    enable: function () {
        FR.Widget.prototype.enable.call(this);
        this.editComp.prop("disabled", false);
    },

    disable: function () {
        FR.Widget.prototype.disable.call(this);
        this.editComp.prop("disabled", true);
    },

    setValue: function (value) {
        this.editComp.val(value == null ? "" : value);
    },

    getValue: function () {
        return this.editComp.val();
    },

    setText: function (text) {
        this.setValue(text);
    },

    getText: function () {
        return this.getValue();
    }
}));

/**
 * A number editor: its value is a number (null when the text is none).
 */
FR.registerWidget("number", FR.extend(FR.Editor, {
    getValue: function () {
        var n = parseFloat(this.editComp.val());
        return isNaN(n) ? null : n;
    }
}));

/**
 * Html holding cells whose "widget" or "editor" attribute is the config of the widget the cell
 * shows.
 */
FR.registerWidget("composite", FR.extend(FR.Widget, {
    render: function () {
        this.element.addClass("fr-composite").html(this.options.html || "");
        this.element.find("[widget],[editor]").each(function () {
            var cell = $(this);
            FR.createWidget(FR.evalConfig(cell.attr("widget") || cell.attr("editor")), $("<div/>").appendTo(cell.empty()));
        });
    }
}));
