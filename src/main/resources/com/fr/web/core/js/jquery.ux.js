/*
 * The report pane (_g()): the toolbars of frConfig around the content, which shows the report
 * page by page. The page of the content is asked for with its op (contentOp) and pn, the page
 * number from 1; the page tells its number and the total (the pageInfor inputs). After each page
 * the pane fires "afterload" (to the listeners of frConfig too). A mode's members (FR.panes[type])
 * are put over these at the start.
 */
FR.ContentPane = FR.extend(FR.Observable, {
    currentPageIndex: 0,
    reportTotalPage: 0,
    totalPageNumber: 0,
    contentOp: "page_content",
    zoom: 1,

    init: function (config, loading) {
        this.config = config;
        this.loading = loading;
        var pane = $("#fr-pane").addClass("fr-pane");
        this.content = $("<div class='fr-content'/>").appendTo(pane);
        $.each(config.toolbars || [], function (i, tb) {
            var bar = FR.createWidget(tb).element;
            if (tb.location == "bottom") {
                pane.append(bar);
            } else {
                pane.prepend(bar);
            }
        });
        var self = this;
        $.each(config.listeners || [], function (i, l) {
            self.on(l.eventName, l.action, self, l.once);
        });
        this.start();
    },

    start: function () {
        this.gotoPage(1);
    },

    /**
     * The parameters of the content's request besides its op and page.
     */
    contentParams: function () {
        return {};
    },

    gotoPage: function (pn) {
        var self = this;
        pn = Math.max(1, Math.min(pn, this.reportTotalPage || pn));
        $.get(FR.servletURL(), $.extend({op: this.contentOp, sessionID: FR.sessionID(), pn: pn}, this.contentParams()), function (html) {
            self.content.html(html);
            self.currentPageIndex = parseInt(self.content.find(".pageInfor[name=currentPageNumber]").val(), 10) || pn;
            self.reportTotalPage = self.totalPageNumber = parseInt(self.content.find(".pageInfor[name=totalPages]").val(), 10) || 0;
            self.scale(self.zoom);
            self.fire("afterload");
        }, "html");
    },

    gotoFirstPage: function () {
        this.gotoPage(1);
    },

    gotoPreviousPage: function () {
        this.gotoPage(this.currentPageIndex - 1);
    },

    gotoNextPage: function () {
        this.gotoPage(this.currentPageIndex + 1);
    },

    gotoLastPage: function () {
        this.gotoPage(this.reportTotalPage);
    },

    /**
     * Shows the current page again (after its parameters changed).
     */
    loadContentPane: function () {
        this.reportTotalPage = 0;
        this.gotoPage(this.currentPageIndex || 1);
    },

    /**
     * The zoom of the content: a number sets it, "+" and "-" change it by a tenth; the zoom
     * after the change.
     */
    scale: function (value) {
        if (value === undefined) {
            return this.zoom;
        }
        var zoom = value == "+" ? this.zoom + 0.1 : value == "-" ? this.zoom - 0.1 : parseFloat(value);
        if (zoom > 0) {
            this.zoom = Math.round(zoom * 10) / 10;
            this.content.css("zoom", this.zoom);
            this.fire("zoomchanged");
        }
        return this.zoom;
    }
});

FR.panes.page = {};

/**
 * The print preview: the pages as printed, of one sheet when the page names it.
 */
FR.panes.preview = {
    contentOp: "printpreview_content",

    contentParams: function () {
        return $("#fr-singlesheet").val() == "true" ? {__singlesheet__: true, reportIndex: $("#fr-reportindex").val()} : {};
    }
};

/**
 * The simple sheet: the page holds the whole report already.
 */
FR.panes.simplesheet = {
    start: function () {
        this.content.append($(".formContentDIV").parent("center").addBack().first());
        this.currentPageIndex = this.reportTotalPage = this.totalPageNumber = 1;
        this.fire("afterload");
    }
};
