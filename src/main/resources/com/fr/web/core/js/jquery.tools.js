/*
 * The toolbar's actions on the report pane: each sends the op its service answers.
 */
$.extend(FR.ContentPane.prototype, {
    exportReportToPDF: function (extype) {
        FR.download({op: "export", format: "pdf", extype: extype});
    },

    exportReportToExcel: function (extype) {
        FR.download({op: "export", format: "excel", extype: extype});
    },

    exportReportToImage: function (extype) {
        FR.download({op: "export", format: "image", extype: extype});
    },

    exportReportToWord: function () {
        FR.download({op: "export", format: "word"});
    },

    /**
     * The report as a PDF to print: shown in a window of its own with popup "true", else printed
     * from a hidden frame.
     */
    pdfPrint: function (popup) {
        var win = popup == "true" ? window.open("") : null;
        var xhr = new XMLHttpRequest();
        xhr.open("GET", FR.opURL({op: "export", format: "pdf", extype: "ori", isPDFPrint: true}));
        xhr.responseType = "blob";
        xhr.onload = function () {
            var pdf = URL.createObjectURL(xhr.response);
            if (win) {
                win.location.href = pdf;
            } else {
                $("<iframe style='position:fixed;right:0;bottom:0;width:0;height:0;border:0'/>").on("load", function () {
                    this.contentWindow.print();
                }).attr("src", pdf).appendTo("body");
            }
        };
        xhr.send();
    },

    /**
     * The print applet (com.fr.base.print.PrintApplet) with the URL of the pages to print.
     */
    appletPrint: function () {
        $("#fr-applet").remove();
        var url = location.protocol + "//" + location.host + FR.opURL({op: "fr_applet_print"});
        var applet = $("<applet id='fr-applet' code='com.fr.base.print.PrintApplet' width='0' height='0'/>");
        $.each({url: url, index: 0, isShowDialog: true, isIE9: ""}, function (name, value) {
            applet.append($("<param/>").attr({name: name, value: value}));
        });
        applet.appendTo("body");
    },

    /**
     * The pages painted by the server (png_print), in a window that prints them; the server's
     * answer is shown when it refuses.
     */
    flashPrint: function () {
        var win = window.open("");
        $.get(FR.servletURL(), {op: "flash_getpageinfo", sessionID: FR.sessionID()}, function (info) {
            var count = parseInt(info, 10);
            if (isNaN(count)) {
                win.document.write(info);
                return;
            }
            var html = "<html><body style='margin:0' onload='window.print()'>";
            for (var i = 0; i < count; i++) {
                html += "<img style='display:block' src='" + FR.opURL({op: "png_print", pn: i + 1}) + "'>";
            }
            win.document.write(html + "</body></html>");
            win.document.close();
        }, "text").fail(function (xhr) {
            win.document.write(xhr.responseText);
        });
    },

    printReportServer: function () {
        FR.showDialog(FR.i18n.ServerPrint, {op: "dialog_readPrintServerDialog", pn: this.currentPageIndex});
    },

    printPreview: function () {
        window.open(FR.opURL({op: "printpreview"}));
    },

    pageSetup: function () {
        FR.showDialog(FR.i18n.PageSetup, {op: "dialog_readPageSetupDialog", reportIndex: 0});
    },

    SetPrinterOffset: function () {
        FR.showDialog(FR.i18n.SetPrinterOffset, {op: "printer_offset_open"});
    },

    /**
     * The page of the same report in the edit mode.
     */
    edit: function () {
        location.href = location.href.replace(/([?&])op=[^&]*&?/, "$1").replace(/&$/, "") + "&op=edit";
    },

    /**
     * The mail dialog: its fields go to op=email, which mails the report in the format chosen.
     */
    emailReport: function () {
        var form = $("<form class='fr-email'/>");
        $.each(["to", "cc", "bcc", "from", "subject"], function (i, name) {
            var label = FR.i18n[name.charAt(0).toUpperCase() + name.substring(1)];
            form.append($("<label/>").text(label).append($("<input type='text'/>").attr("name", name)));
        });
        var format = $("<select name='format'/>");
        $.each(["PDF", "Excel", "Word", "CSV", "Text", "SVG"], function (i, f) {
            format.append($("<option/>").val(f).text(f));
        });
        form.append($("<label/>").text(FR.i18n.Format).append(format));
        form.append($("<label/>").text(FR.i18n.Message).append("<textarea name='message'/>"));
        var result = $("<div class='fr-email-result'/>").appendTo(form);
        var buttons = {};
        buttons[FR.i18n.Send] = function () {
            $.post(FR.opURL({op: "email"}), form.serialize(), function (html) {
                result.html(html);
            }, "html");
        };
        buttons[FR.i18n.Close] = function () {
            $(this).dialog("close");
        };
        form.dialog({title: FR.i18n.Email, width: 420, modal: true, buttons: buttons, close: function () {
            $(this).remove();
        }});
    }
});
