/*
 * jq.js - the small part of a jQuery-style API that the reader page (aDisplayTextFragVM.buildPage) uses:
 *   $('#id')[0], $('#id').position(), $('#id').height(), $(window).scrollTop(), $(document).height(),
 *   $('html,body').animate({scrollTop: y}), jQuery(...) as an alias of $, and $.fn for plugins (popup.js).
 * Plain DOM code written for this app; it is not a copy of jQuery.
 */
(function (window, document) {
    'use strict';

    function Query(items) {
        this.length = 0;
        for (var i = 0; i < items.length; i++) {
            if (items[i] !== null && items[i] !== undefined) this[this.length++] = items[i];
        }
    }

    function $(selector) {
        if (selector instanceof Query) return selector;
        if (typeof selector === 'function') {
            if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', selector);
            else selector();
            return new Query([document]);
        }
        if (typeof selector === 'string') {
            var found;
            try { found = document.querySelectorAll(selector); } catch (e) { found = []; }
            return new Query(found);
        }
        if (selector && typeof selector.length === 'number' && selector !== window && !selector.nodeType) return new Query(selector);
        return new Query(selector ? [selector] : []);
    }

    function isWindowOrDocument(el) {
        return el === window || el === document || el === document.documentElement || el === document.body;
    }

    function documentHeight() {
        var b = document.body, d = document.documentElement;
        return Math.max(b ? b.scrollHeight : 0, b ? b.offsetHeight : 0, d.clientHeight, d.scrollHeight, d.offsetHeight);
    }

    $.fn = Query.prototype;

    $.fn.each = function (fn) {
        for (var i = 0; i < this.length; i++) fn.call(this[i], i, this[i]);
        return this;
    };

    /* position relative to the page: undefined when nothing was found (callers test it) */
    $.fn.position = function () {
        var el = this[0];
        if (!el || !el.getBoundingClientRect) return undefined;
        var r = el.getBoundingClientRect();
        return { top: r.top + window.pageYOffset, left: r.left + window.pageXOffset };
    };
    $.fn.offset = $.fn.position;

    $.fn.height = function () {
        var el = this[0];
        if (!el) return 0;
        if (el === window) return window.innerHeight || document.documentElement.clientHeight;
        if (el === document) return documentHeight();
        return el.getBoundingClientRect ? el.getBoundingClientRect().height : el.offsetHeight;
    };

    $.fn.width = function () {
        var el = this[0];
        if (!el) return 0;
        if (el === window) return window.innerWidth || document.documentElement.clientWidth;
        if (el === document) return document.documentElement.scrollWidth;
        return el.getBoundingClientRect ? el.getBoundingClientRect().width : el.offsetWidth;
    };

    $.fn.scrollTop = function (value) {
        var el = this[0];
        if (value === undefined) {
            if (!el) return 0;
            return isWindowOrDocument(el) ? (window.pageYOffset || document.documentElement.scrollTop) : el.scrollTop;
        }
        return this.each(function (i, e) {
            if (isWindowOrDocument(e)) window.scrollTo(window.pageXOffset, value);
            else e.scrollTop = value;
        });
    };

    /* only scrollTop is animated (that is what the page asks for); the page scrolls once even when
       both html and body were selected */
    $.fn.animate = function (props, duration) {
        if (!props || props.scrollTop === undefined || !this.length) return this;
        var target = Math.max(0, props.scrollTop);
        var el = this[0];
        var pageScroll = false;
        for (var i = 0; i < this.length; i++) if (isWindowOrDocument(this[i])) pageScroll = true;
        var start = pageScroll ? window.pageYOffset : el.scrollTop;
        var time = typeof duration === 'number' ? duration : 400;
        var began = Date.now();
        function set(y) { if (pageScroll) window.scrollTo(window.pageXOffset, y); else el.scrollTop = y; }
        var timer = setInterval(function () {
            var t = Math.min(1, (Date.now() - began) / time);
            var eased = 0.5 - Math.cos(t * Math.PI) / 2;
            set(start + (target - start) * eased);
            if (t >= 1) clearInterval(timer);
        }, 16);
        return this;
    };

    $.fn.addClass = function (name) { return this.each(function (i, e) { if (e.classList) e.classList.add(name); }); };
    $.fn.removeClass = function (name) { return this.each(function (i, e) { if (e.classList) e.classList.remove(name); }); };
    $.fn.show = function () { return this.each(function (i, e) { e.style.display = ''; e.style.visibility = 'visible'; }); };
    $.fn.hide = function () { return this.each(function (i, e) { e.style.display = 'none'; }); };
    $.fn.on = function (event, handler) { return this.each(function (i, e) { e.addEventListener(event, handler); }); };

    window.$ = window.jQuery = $;
})(window, document);
