/*
 * Events: an observable keeps its listeners by event name; fire calls them with the observable
 * as this (a listener bound with a scope gets that scope).
 */
FR.Observable = function () {
};

FR.Observable.prototype = {
    on: function (name, fn, scope, once) {
        var listeners = this.listeners || (this.listeners = {});
        (listeners[name] || (listeners[name] = [])).push({fn: fn, scope: scope, once: once});
        return this;
    },

    /**
     * Calls the listeners of the event with the arguments after the name; false when one of
     * them answers false.
     */
    fire: function (name) {
        var list = (this.listeners && this.listeners[name]) || [];
        var args = Array.prototype.slice.call(arguments, 1);
        var result = true;
        this.listeners && (this.listeners[name] = $.grep(list, function (l) {
            return !l.once;
        }));
        for (var i = 0; i < list.length; i++) {
            if (list[i].fn.apply(list[i].scope || this, args) === false) {
                result = false;
            }
        }
        return result;
    }
};
