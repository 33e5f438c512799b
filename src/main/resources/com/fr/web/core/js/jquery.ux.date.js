/*
 * The date editor (jQuery UI's datepicker on a text editor), and, as this file is joined after
 * the report pane, the pane's parameter pane (FR.Data.parameterPane).
 */
(function ($) {
    /**
     * A date editor: the format of its config ("yyyy-MM-dd" by default) in the datepicker's terms,
     * a time after the date (the date-time editor's "HH:mm") kept from the editor's text when a day
     * is picked, or midnight; its value is the date's text, or the Date itself with returnDate.
     */
    FR.registerWidget("datetime", FR.extend(FR.Editor, {
        render: function () {
            FR.Editor.prototype.render.call(this);
            var parts = (this.options.format || "yyyy-MM-dd").split(" ");
            var date = parts[0].replace(/yy/g, "y").replace(/M/g, "m");
            var format = function (time) {
                return date + (parts[1] ? " '" + (time || parts[1].replace(/[Hhms]/g, "0")) + "'" : "");
            };
            this.editComp.datepicker({dateFormat: format(), beforeShow: function (input) {
                return {dateFormat: format(input.value.split(" ")[1])};
            }});
        },

        getValue: function () {
            var text = this.editComp.val();
            return this.options.returnDate && text ? this.editComp.datepicker("getDate") : text;
        }
    }));

    $.extend(FR.ContentPane.prototype, FR.Data.parameterPane);
    var init = FR.ContentPane.prototype.init;
    FR.ContentPane.prototype.init = function (config, loading) {
        init.call(this, config, loading);
        if (loading.param && loading.param.html) {
            this.showParameterPane(loading.param);
        }
    };
})(jQuery);
