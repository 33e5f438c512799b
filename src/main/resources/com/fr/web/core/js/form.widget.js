/*
 * The widget types of the toolbar. A widget type is registered under the "type" name the
 * server's configs give it, with a class made by FR.extend from FR.Widget or FR.Editor (both in
 * jquery.base.js, which is joined before every other script that defines widgets):
 *
 *     FR.registerWidget("number", FR.extend(FR.Editor, {getValue: function () {...}}));
 *
 * FR.createWidget(config, el) makes the widget of config.type (FR.Widget for an unknown type);
 * el, when given, is the element the widget takes over (a cell of a composite), else render()
 * fills this.element, a new div. A widget is an observable: its config's listeners
 * ({eventName, action, target, once}) are called with the widget as this, on the widget's own
 * events or, with a target, on the target's (the report pane _g() fires "afterload" after each
 * page).
 */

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
 * A label showing its text (or value).
 */
FR.registerWidget("label", FR.extend(FR.Widget, {
    render: function () {
        var text = this.options.text != null ? this.options.text : this.options.value;
        this.element.addClass("fr-label").text(text == null ? "" : text);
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
