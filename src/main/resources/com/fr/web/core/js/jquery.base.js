/*
 * What the server's scripts call on FR, and the helpers of the pane and its actions.
 */

/**
 * A config the server writes into an element's attribute (an object literal that may hold
 * functions), as an object.
 */
FR.evalConfig = function (text) {
    return new Function("return (" + text + ");")();
};

/**
 * Runs the script of a hyperlink; with more than one link a small menu of their names lets the
 * user pick one.
 */
FR.doHyperlink = function (e, content) {
    var links = (content && content.links) || [];
    var run = function (link) {
        new Function(link.js).call(e && (e.target || e.srcElement));
    };
    $(".fr-hyperlink-menu").remove();
    if (links.length == 1) {
        run(links[0]);
    } else if (links.length > 1) {
        e.stopPropagation();
        var menu = $("<ul class='fr-menu fr-hyperlink-menu'/>").css({left: e.pageX, top: e.pageY}).appendTo("body");
        $.each(links, function (i, link) {
            $("<li class='fr-menu-item'/>").text(link.name).click(function () {
                menu.remove();
                run(link);
            }).appendTo(menu);
        });
    }
};

FR.sentEMail = function (mailto) {
    window.location.href = mailto;
};

FR.number2Percentage = function (n) {
    return Math.round(n * 100) + "%";
};

/**
 * Asks the servlet for a file of the page's session (an export) in a hidden frame, so that the
 * page stays.
 */
FR.download = function (params) {
    return $("<iframe class='fr-download' style='display:none'/>").attr("src", FR.opURL(params)).appendTo("body");
};

/**
 * A dialog showing a page of the servlet (params name the op).
 */
FR.showDialog = function (title, params, width, height) {
    return $("<div class='fr-dialog'/>").append(
        $("<iframe frameborder='0' style='width:100%;height:100%'/>").attr("src", FR.opURL(params))
    ).dialog({title: title, width: width || 500, height: height || 400, modal: true,
        close: function () {
            $(this).remove();
        }});
};

/*
 * The widget base and its registry (form.widget.js tells how a type is registered).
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
 * A text editor: its input is editComp; a key released in it fires "afteredit" with the key
 * event.
 */
FR.Editor = FR.registerWidget("text", FR.extend(FR.Widget, {
    render: function () {
        var self = this;
        this.editComp = $("<input class='fr-editor'/>").attr("type", this.options.passwordText ? "password" : "text").attr("style", this.options.style || "");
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

