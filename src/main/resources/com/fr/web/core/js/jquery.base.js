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
