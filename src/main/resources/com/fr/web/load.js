/*
 * The start of the client. FR holds its members; _g() is the report pane of the page (made at
 * its first call, since the toolbar configs of the page name it while they are read). When the
 * page is ready the pane takes the members of its mode (FR.panes[frConfig.type], from
 * jquery.ux.js, or from another script for another mode) and starts with frConfig and frLoading.
 */
var FR = window.FR || {};

FR.panes = {};

/**
 * The servlet's URL and the session id the page holds.
 */
FR.servletURL = function () {
    return $("#fr-servleturl").val();
};

FR.sessionID = function () {
    return $("#fr-sessionid").val();
};

/**
 * The URL of an op of the page's session, with the parameters.
 */
FR.opURL = function (params) {
    return FR.servletURL() + "?" + $.param($.extend({sessionID: FR.sessionID()}, params));
};

/**
 * A class: its constructor calls initialize; members are put on its prototype over the parent's.
 */
FR.extend = function (Parent, members) {
    var Child = function () {
        if (this.initialize) {
            this.initialize.apply(this, arguments);
        }
    };
    Child.prototype = Object.create(Parent.prototype);
    Child.prototype.constructor = Child;
    Child.superclass = Parent.prototype;
    $.extend(Child.prototype, members);
    return Child;
};

function _g() {
    return FR.contentPane || (FR.contentPane = new FR.ContentPane());
}

$(function () {
    if (window.frConfig === undefined) {
        return;
    }
    var pane = _g();
    $.extend(pane, FR.panes[frConfig.type]);
    pane.init(frConfig, window.frLoading || {});
});
