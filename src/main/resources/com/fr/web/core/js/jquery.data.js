/*
 * The panes of the modes that work on data: fill-in (write), edit, analysis view (view), form
 * sheets (form) and forms (formlet), the editors of their cells and the parameter pane. A sheet
 * mode shows the report sheet by sheet (a sheet in place of a page), asked for with its mode's
 * op and reportIndex, and sends the ops its service answers. This file is joined before the
 * report pane: jquery.ux.date.js gives the pane the parameter pane's members.
 */
(function ($) {
    var D = FR.Data = {};

    /**
     * Sends an op of the page's session; done gets the answer's text.
     */
    D.send = function (op, data, done) {
        return $.ajax({url: FR.servletURL(), type: "POST", dataType: "text",
            data: $.extend({op: op, sessionID: FR.sessionID()}, data), success: done});
    };

    /**
     * Column and row (from 0) of a cell's name such as "B3".
     */
    D.columnRow = function (name) {
        var m = /^([A-Z]+)(\d+)$/.exec(name), col = 0;
        for (var i = 0; i < m[1].length; i++) {
            col = col * 26 + m[1].charCodeAt(i) - 64;
        }
        return {col: col - 1, row: parseInt(m[2], 10) - 1};
    };

    /**
     * The value of a cell as the server reads it (the O element of a cell).
     */
    D.valueXML = function (v) {
        if (v === null || v === undefined || v === "") {
            return "";
        }
        if (typeof v === "number") {
            return '<O t="' + (v % 1 === 0 && Math.abs(v) < 2147483648 ? "I" : "D") + '">' + v + "</O>";
        }
        if (typeof v === "boolean") {
            return '<O t="B">' + v + "</O>";
        }
        if (v instanceof Date) {
            return '<O t="Date">' + v.getTime() + "</O>";
        }
        if (v.attach_id) {
            return '<O t="Attachment">' + v.attach_id + "</O>";
        }
        return "<O>" + $("<div/>").text(String(v)).html() + "</O>";
    };

    /**
     * The changed cells as the server reads them: a book whose sheets (of the class) are named by
     * their report index, cells {col, row, value, attrs} by sheet index.
     */
    D.bookXML = function (sheetClass, sheets) {
        var xml = '<?xml version="1.0" encoding="UTF-8"?><WorkBook>';
        $.each(sheets, function (index, cells) {
            xml += '<Report class="' + sheetClass + '" name="' + index + '"><CellElementList>';
            $.each(cells, function (i, c) {
                xml += '<C c="' + c.col + '" r="' + c.row + '"' + (c.attrs || "") + ">" + D.valueXML(c.value) + "</C>";
            });
            xml += "</CellElementList></Report>";
        });
        return xml + "</WorkBook>";
    };

    /**
     * The cell editors beyond those of form.widget.js (the date editor is in jquery.ux.date.js);
     * an editor's editComp fires the DOM event "change" when its value is entered. This one is a
     * drop-down of its dictionary, read with op=widget (by the cell's location in a report, by the
     * widget's name in a form or the parameter pane).
     */
    var Combo = FR.registerWidget("combo", FR.extend(FR.Editor, {
        render: function () {
            var self = this, o = this.options;
            this.editComp = $("<select class='fr-editor'/>").css("width", o.width || "");
            this.element.addClass("fr-editor-box").empty().append(this.editComp);
            this.setValue(o.value);
            var url = o.widgetUrl;
            if (o.columnRow && !o.formName) {
                var cr = D.columnRow(o.columnRow);
                url += "&location=" + encodeURIComponent(JSON.stringify({reportIndex: o.reportIndex, column: cr.col, row: cr.row}));
            }
            $.get(url, function (items) {
                var value = self.getValue();
                self.editComp.empty().append("<option value=''></option>");
                $.each(items || [], function (i, item) {
                    self.editComp.append($("<option/>").val(item.value).text(item.text));
                });
                self.setValue(value);
            }, "json");
        },

        setValue: function (value) {
            value = value == null ? "" : String(value);
            if (!this.editComp.find("option").filter(function () {
                return this.value === value;
            }).length) {
                this.editComp.append($("<option/>").val(value).text(value));
            }
            this.editComp.val(value);
        }
    }));
    FR.registerWidget("list", Combo);

    /**
     * A multiple choice of its dictionary; its value joins the values chosen with its delimiter.
     */
    FR.registerWidget("combocheckbox", FR.extend(Combo, {
        render: function () {
            Combo.prototype.render.call(this);
            this.editComp.attr({multiple: "multiple", size: 1});
            this.setValue(this.options.value);
        },

        setValue: function (value) {
            var values = value == null || value === "" ? [] : String(value).split(this.options.delimiter || ",");
            var comp = this.editComp;
            $.each(values, function (i, v) {
                if (!comp.find("option").filter(function () {
                    return this.value === v;
                }).length) {
                    comp.append($("<option/>").val(v).text(v));
                }
            });
            comp.val(values);
        },

        getValue: function () {
            return (this.editComp.val() || []).join(this.options.delimiter || ",");
        }
    }));

    /**
     * A file: the file chosen is uploaded (attach_upload) and the value is the attachment the
     * server keeps ({attach_id, attach_type, filename}), shown by its name, which downloads it;
     * "Upload" opens the file chooser.
     * A multifile cell takes one file the same way, as a cell holds one attachment.
     */
    var FileEditor = FR.registerWidget("file", FR.extend(FR.Editor, {
        render: function () {
            var self = this, chooser = $("<input type='file'/>").hide();
            this.editComp = $("<input type='hidden'/>");
            this.link = $("<a target='_blank'/>").css("margin-right", "4px");
            var upload = $("<label style='cursor:pointer;text-decoration:underline'/>").text(FR.i18n.Upload).append(chooser);
            this.element.addClass("fr-editor-box").empty().append(this.editComp, this.link, upload);
            chooser.change(function () {
                var data = new FormData();
                data.append("file", this.files[0]);
                $.ajax({url: FR.servletURL() + "?op=attach_upload", type: "POST", data: data, processData: false,
                    contentType: false, dataType: "json", success: function (attachment) {
                        self.setValue(attachment);
                        self.editComp.change();
                    }});
            });
            this.setValue(this.options.value);
        },

        setValue: function (value) {
            this.value = value && value.attach_id ? value : null;
            this.link.text(this.value ? this.value.filename : "").attr("href", this.value
                ? FR.servletURL() + "?op=attach_download&id=" + encodeURIComponent(this.value.attach_id) : null);
        },

        getValue: function () {
            return this.value;
        }
    }));
    FR.registerWidget("multifile", FileEditor);

    /**
     * Makes the editor of a cell (the td carrying its config in "editor", or in "widget" for a
     * list) and calls change with the editor when its value is entered.
     */
    D.cellEditor = function (td, change) {
        var config = FR.evalConfig(td.attr("editor") || td.attr("widget"));
        var editor = FR.createWidget(config, $("<div/>").appendTo(td.empty()));
        editor.editComp && editor.editComp.css("width", Math.max(20, (config.width || 60) - 6) + "px").on("change", function () {
            change(editor);
        });
        return td.data("fr-editor", editor);
    };

    /**
     * The members the sheet modes share over the report pane: the tabs of the sheets, the
     * sheet asked for with contentOp and its reportIndex, a line for messages.
     */
    D.sheetPane = {
        start: function () {
            var self = this, sheets = this.loading.sheets || [{}];
            this.reportTotalPage = this.totalPageNumber = sheets.length;
            this.message = $("<div class='fr-message'/>").insertBefore(this.content);
            if (sheets.length > 1) {
                var tabs = $("<div class='fr-sheet-tabs'/>").insertBefore(this.content);
                $.each(sheets, function (i, sheet) {
                    $("<span class='fr-sheet-tab' style='margin-right:12px;cursor:pointer;text-decoration:underline'/>").text(sheet.title).click(function () {
                        self.gotoPage(i + 1);
                    }).appendTo(tabs);
                });
            }
            this.gotoPage(1);
        },

        gotoPage: function (pn) {
            var self = this;
            pn = Math.max(1, Math.min(pn, this.reportTotalPage));
            $.get(FR.servletURL(), {op: this.contentOp, sessionID: FR.sessionID(), reportIndex: pn - 1}, function (html) {
                self.currentPageIndex = pn;
                self.reportIndex = pn - 1;
                self.selected = null;
                self.content.html(html);
                self.initCells();
                self.fire("afterload");
            }, "html");
        },

        loadContentPane: function () {
            this.gotoPage(this.currentPageIndex || 1);
        },

        showMessage: function (text) {
            this.message.text(text || "");
        },

        /**
         * The td of a cell of the sheet shown.
         */
        cellTd: function (col, row) {
            return this.content.find('td[col="' + col + '"][row="' + row + '"]').first();
        },

        /**
         * Shows the values the server worked out again ({idx, col, row, cv, pv}): an editor takes
         * the value, another cell shows its presented value when it has one.
         */
        showValues: function (cells) {
            var self = this;
            $.each(cells || [], function (i, c) {
                if (c.idx != self.reportIndex) {
                    return;
                }
                var td = self.cellTd(c.col, c.row), editor = td.data("fr-editor");
                var shown = c.pv !== undefined ? c.pv : c.cv;
                if (editor) {
                    editor.setValue(c.cv);
                } else {
                    td.text(shown == null ? "" : shown);
                }
            });
        },

        /**
         * Sends the value of a cell with the op that works it out (write_cal_cell, edit_cal_cell)
         * and shows the cells worked out again; each after the one before has answered, so the
         * session works them out in turn and the last answer shown is the newest.
         */
        calculateCell: function (op, col, row, value) {
            var self = this, cells = {};
            cells[this.reportIndex] = [{col: col, row: row, value: value}];
            var send = function () {
                return D.send(op, {editReportIndex: self.reportIndex, editcol: col, editrow: row, loadidxs: "[" + self.reportIndex + "]",
                    reportXML: D.bookXML("com.fr.report.WorkSheet", cells)}, function (text) {
                    var jo = JSON.parse(text || "{}");
                    self.showMessage(jo.error);
                    self.showValues(jo.array);
                });
            };
            this.calculating = (this.calculating || $.when()).then(send, send);
        },

        selectCell: function (td) {
            this.content.find(".fr-selected").removeClass("fr-selected");
            this.selected = td.addClass("fr-selected");
            this.fire("cellselect", td);
        },

        initCells: function () {
        }
    };

    /**
     * Fill-in: the editors on the cells, each value entered worked out at once; the toolbar's
     * verify, submit, append and delete row and import Excel.
     */
    FR.panes.write = $.extend({}, D.sheetPane, {
        contentOp: "write_content",

        initCells: function () {
            var self = this;
            this.content.find("td[editor],td[widget]").each(function () {
                D.cellEditor($(this), function (editor) {
                    var td = editor.element.closest("td");
                    self.calculateCell("write_cal_cell", parseInt(td.attr("col"), 10), parseInt(td.attr("row"), 10), editor.getValue());
                });
            });
            this.content.find("td[row]").click(function () {
                self.selectCell($(this));
            });
        },

        /**
         * Checks the values (write_verify); a failed check's message stands beside each of its
         * cells. done gets whether all passed.
         */
        verifyReport: function (done) {
            var self = this;
            this.content.find(".fr-verify-message").remove();
            this.content.find(".fr-verify-error").removeClass("fr-verify-error");
            D.send("write_verify", {}, function (text) {
                var failed = text ? JSON.parse(text) : [], messages = [];
                $.each(failed, function (i, f) {
                    messages.push(f.message);
                    $.each(f.columnrows || [], function (j, name) {
                        var cr = D.columnRow(name);
                        self.cellTd(cr.col, cr.row).addClass("fr-verify-error")
                            .append($("<span class='fr-verify-message' style='color:red'/>").text(" " + f.message));
                    });
                });
                self.showMessage(messages.length ? messages.join("; ") : "Verified");
                if (typeof done == "function") {
                    done(messages.length == 0);
                }
            });
        },

        /**
         * Submits the report (write_writeContent).
         */
        writeReport: function () {
            var self = this;
            D.send("write_writeContent", {}, function (text) {
                self.showMessage(text == "success" ? "Submitted" : "Submit failed");
            });
        },

        verifyAndWriteReport: function () {
            var self = this;
            this.verifyReport(function (ok) {
                if (ok) {
                    self.writeReport();
                }
            });
        },

        writeAndVerifyReport: function () {
            this.writeReport();
            this.verifyReport();
        },

        /**
         * Sends an op on the selected cell (appending or deleting its row) and shows the sheet
         * again, or the server's refusal.
         */
        selectedCellOp: function (op, data) {
            var self = this;
            if (!this.selected) {
                this.showMessage("Select a cell first");
                return;
            }
            D.send(op, $.extend({reportIndex: this.reportIndex, ccolumn: this.selected.attr("col"), crow: this.selected.attr("row")}, data), function (text) {
                var jo = JSON.parse(text || "{}");
                if (jo.exception) {
                    self.showMessage(jo.exception);
                } else {
                    self.loadContentPane();
                }
            });
        },

        appendReportRC: function (count) {
            this.selectedCellOp("write_appenddata", {beforePoint: false, count: count || 1});
        },

        deleteReportRC: function () {
            this.selectedCellOp("write_deletedata");
        },

        undeleteReportRow: function () {
            this.selectedCellOp("write_undeletedata");
        },

        /**
         * Sends an Excel file chosen by the user (write_importExcelData) and shows the sheet with
         * its values.
         */
        importExcelData: function () {
            var self = this;
            $("<input type='file' accept='.xls,.xlsx'/>").on("change", function () {
                var form = new FormData();
                form.append("file", this.files[0]);
                $.ajax({url: FR.opURL({op: "write_importExcelData"}), type: "POST", data: form, processData: false,
                    contentType: false, dataType: "text", success: function (text) {
                        self.showMessage(text == "success" ? "" : text);
                        self.loadContentPane();
                    }});
            }).click();
        }
    });
    FR.panes.write.appendReportColumn = FR.panes.write.appendReportRC;
    FR.panes.write.deleteReportColumn = FR.panes.write.deleteReportRC;
    FR.panes.write.undeleteReportColumn = FR.panes.write.undeleteReportRow;

    /**
     * Edit of a result: a click on a cell edits its value, worked out at once (edit_cal_cell);
     * Save sends the cells changed (edit_savereport).
     */
    FR.panes.edit = $.extend({}, D.sheetPane, {
        contentOp: "edit_content",

        start: function () {
            var self = this;
            this.edited = {};
            D.sheetPane.start.call(this);
            $("#fr-pane").prepend(FR.createWidget({type: "toolbar", items: [{type: "button", text: "Save", icon: "fr-icon-save",
                listeners: [{eventName: "click", action: function () {
                    self.saveReport();
                }}]}]}).element);
        },

        initCells: function () {
            var self = this;
            this.content.find("td[row]").click(function () {
                var td = $(this);
                if (td.data("fr-editor")) {
                    return;
                }
                td.attr("editor", JSON.stringify({type: "text", value: td.text(), width: td.outerWidth()}));
                D.cellEditor(td, function (editor) {
                    var col = parseInt(td.attr("col"), 10), row = parseInt(td.attr("row"), 10);
                    var text = editor.getValue(), value = text !== "" && !isNaN(text) ? parseFloat(text) : text;
                    (self.edited[self.reportIndex] || (self.edited[self.reportIndex] = {}))[col + "," + row] =
                        {col: col, row: row, value: value, attrs: ' vd="1"'};
                    self.calculateCell("edit_cal_cell", col, row, value);
                }).data("fr-editor").editComp.focus();
            });
        },

        saveReport: function () {
            var self = this, sheets = {};
            $.each(this.edited, function (index, cells) {
                sheets[index] = $.map(cells, function (c) {
                    return c;
                });
            });
            D.send("edit_savereport", {editReportXML: D.bookXML("com.fr.report.EditResultWorkSheet", sheets)}, function (text) {
                self.showMessage(text == "success" ? "Saved" : "Save failed");
            });
        }
    });

    /**
     * The analysis view: a column header cell that can be sorted or filtered (its "analysis"
     * attribute) opens a menu to sort it either way or filter its items; the sheet is shown
     * again after.
     */
    FR.panes.view = $.extend({}, D.sheetPane, {
        contentOp: "view_content",

        initCells: function () {
            var self = this;
            this.content.find("td[analysis]").addClass("fr-analysis").css("cursor", "pointer").click(function (e) {
                e.stopPropagation();
                self.analysisMenu($(this), e);
            });
        },

        cellParams: function (td) {
            return {reportIndex: this.reportIndex, col: td.attr("col"), row: td.attr("row")};
        },

        analysisMenu: function (td, e) {
            var self = this;
            $(".fr-menu").remove();
            var menu = $("<ul class='fr-menu fr-analysis-menu'/>").css({position: "absolute", left: e.pageX, top: e.pageY}).appendTo("body");
            $.each([["Sort ascending", 0], ["Sort descending", 1]], function (i, item) {
                $("<li class='fr-menu-item'/>").text(item[0]).click(function () {
                    menu.remove();
                    self.sort(td, item[1]);
                }).appendTo(menu);
            });
            $("<li class='fr-menu-item'/>").text("Filter...").click(function () {
                menu.remove();
                self.filter(td);
            }).appendTo(menu);
        },

        sort: function (td, st) {
            var self = this;
            D.send("view_sort", $.extend(this.cellParams(td), {st: st, dir: td.attr("sorttype") == "1" ? 1 : 0}), function (text) {
                self.showMessage(text == "success" ? "" : "Can't sort");
                self.loadContentPane();
            });
        },

        /**
         * The filter of a header cell (view_getfilterinfo, view_getfilteritem): its items checked
         * when shown, or a condition when there are too many; OK sends view_dofilter.
         */
        filter: function (td) {
            var self = this, params = this.cellParams(td);
            D.send("view_getfilterinfo", params, function (text) {
                var info = JSON.parse(text);
                if (info.error) {
                    self.showMessage(info.error);
                    return;
                }
                var form = $("<form class='fr-filter'/>");
                if (info.islist) {
                    $.each(info.items, function (i, item) {
                        $("<label style='display:block'/>").append($("<input type='checkbox' checked/>").val(item.value))
                            .append(document.createTextNode(" " + item.text + " (" + item.count + ")")).appendTo(form);
                    });
                    D.send("view_getfilteritem", params, function (t) {
                        $.each(JSON.parse(t).fitems || [], function (i, index) {
                            form.find("input[value='" + index + "']").prop("checked", false);
                        });
                    });
                } else {
                    var compare = info.compare || {};
                    var op = $("<select name='op'/>").appendTo(form);
                    $.each(["=", "<>", ">", ">=", "<", "<="], function (i, name) {
                        op.append($("<option/>").val(i).text(name));
                    });
                    op.val(compare.op || 0);
                    form.append($("<input type='text' name='value'/>").val(compare.value == null ? "" : compare.value));
                }
                form.dialog({title: "Filter", modal: true, buttons: {
                    OK: function () {
                        var info2 = info.islist ? JSON.stringify(form.find("input:not(:checked)").map(function () {
                            return parseInt(this.value, 10);
                        }).get()) : JSON.stringify({compare: {op: parseInt(form.find("[name=op]").val(), 10), value: form.find("[name=value]").val()}});
                        $(this).dialog("close");
                        D.send("view_dofilter", $.extend({islist: info.islist, info: info2}, params), function (t) {
                            self.showMessage(JSON.parse(t).error);
                            self.loadContentPane();
                        });
                    }
                }, close: function () {
                    $(this).remove();
                }});
            });
        }
    });

    /**
     * A report shown as a form (a dialog's form): its cells' widgets, their values by name.
     */
    FR.panes.form = $.extend({}, D.sheetPane, {
        contentOp: "form_content",

        initCells: function () {
            var widgets = this.widgets = {};
            this.content.find("td[editor]").each(function () {
                var w = D.cellEditor($(this), $.noop).data("fr-editor");
                widgets[w.options.widgetName] = w;
            });
            this.content.find("td[widget]").each(function () {
                var w = FR.createWidget(FR.evalConfig($(this).attr("widget")), $("<div/>").appendTo($(this).empty()));
                widgets[w.options.widgetName] = w;
            });
        },

        /**
         * The values of the form's widgets by their names.
         */
        getWidgetValues: function () {
            var values = {};
            $.each(this.widgets, function (name, w) {
                values[name] = w.getValue();
            });
            return values;
        }
    });

    /**
     * A form (formlet=x.frm): its widgets; the values of those bound to its data (their
     * Databinding key "data.field") read with form_getsourcevalue, and written back with
     * form_setsourcevalue when the form is submitted (the query button's parameterCommit), each
     * with the parameters the form was opened with (its page's query) as __parameters__.
     */
    FR.panes.formlet = {
        start: function () {
            var self = this, bindings = this.bindings = {};
            this.widgets = {};
            this.parameters = JSON.stringify(Object.fromEntries(new URLSearchParams(location.search)));
            this.message = $("<div class='fr-message'/>").insertBefore(this.content);
            $.each(this.config.form.items || [], function (i, item) {
                var w = FR.createWidget(item);
                self.widgets[item.widgetName] = w;
                if (item.Databinding && item.Databinding.key) {
                    bindings[item.widgetName] = item.Databinding.key;
                }
                self.content.append($("<div class='fr-form-item'/>").append(w.element));
            });
            if (!$.isEmptyObject(bindings)) {
                D.send("form_getsourcevalue", {dsNames: "all", bindingmap: JSON.stringify(bindings), __parameters__: this.parameters}, function (text) {
                    var data = JSON.parse(text);
                    $.each(bindings, function (name, key) {
                        var v = data;
                        $.each(key.split("."), function (i, k) {
                            v = v == null ? null : v[k];
                        });
                        self.widgets[name].setValue(v);
                    });
                });
            }
            this.fire("afterload");
        },

        parameterCommit: function () {
            var self = this, count = 0, failed = 0;
            $.each(this.bindings, function (name, key) {
                count++;
                D.send("form_setsourcevalue", {dsName: key.split(".")[0], valueKey: key, value: self.widgets[name].getValue(),
                    __parameters__: self.parameters}, function (text) {
                    failed += text == "true" ? 0 : 1;
                    if (--count == 0) {
                        self.showMessage(failed ? "Submit failed" : "Submitted");
                    }
                });
            });
        },

        showMessage: D.sheetPane.showMessage
    };

    /**
     * The parameter pane of a report (the "param" of frLoading, whose html holds the cells of its
     * widgets): the query button's parameterCommit sends their values (dialog_parameters) and
     * shows the report again.
     */
    D.parameterPane = {
        showParameterPane: function (param) {
            var widgets = this.parameterWidgets = {};
            var pane = $("<div class='fr-parameter-pane'/>").html(param.html).insertBefore(this.content);
            pane.find("td[editor],td[widget]").each(function () {
                var w = FR.createWidget(FR.evalConfig($(this).attr("editor") || $(this).attr("widget")), $("<div/>").appendTo($(this).empty()));
                if (w.options.widgetName) {
                    widgets[w.options.widgetName] = w;
                }
            });
        },

        parameterCommit: function () {
            var self = this, values = {};
            $.each(this.parameterWidgets || {}, function (name, w) {
                values[name] = w.getValue();
            });
            D.send("dialog_parameters", values, function () {
                self.loadContentPane();
            });
        }
    };
})(jQuery);
