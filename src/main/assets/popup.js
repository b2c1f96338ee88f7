/*
 * popup.js - the popup plugin the reader page uses for the verse translation popup:
 *   $('#versePopup').popup({autoopen: false})   makes the element a hidden popup over the page
 *   $('#versePopup').popup('toggle')            shows it or hides it ('show' and 'hide' also work)
 * A click on an element with the class '<id>_close' (e.g. versePopup_close) or on the dimmed
 * background closes it. The popup box gets the class 'popup_content' that the page styles.
 * Needs jq.js (it adds $.fn.popup). Plain DOM code written for this app.
 */
(function (window, document, $) {
    'use strict';
    if (!$ || !$.fn) return;

    function wrapperOf(el) { return el.__popupWrapper; }

    function setVisible(el, visible) {
        var wrapper = wrapperOf(el);
        if (!wrapper) return;
        wrapper.style.display = visible ? 'flex' : 'none';
        el.style.display = visible ? 'block' : 'none';
        el.__popupVisible = visible;
    }

    function init(el, options) {
        if (wrapperOf(el)) return;
        var wrapper = document.createElement('div');
        wrapper.id = el.id ? el.id + '_wrapper' : '';
        wrapper.style.cssText = 'position:fixed;left:0;top:0;right:0;bottom:0;z-index:1000;display:none;' +
            'align-items:center;justify-content:center;background:rgba(0,0,0,' + options.opacity + ');';
        el.parentNode.insertBefore(wrapper, el);
        wrapper.appendChild(el);
        el.classList.add('popup_content');
        el.__popupWrapper = wrapper;

        wrapper.addEventListener('click', function (ev) {
            if (ev.target === wrapper && options.blur) setVisible(el, false);
        });
        var closers = el.id ? document.getElementsByClassName(el.id + '_close') : [];
        for (var i = 0; i < closers.length; i++) {
            closers[i].addEventListener('click', function (ev) {
                ev.stopPropagation();
                setVisible(el, false);
            });
        }
        setVisible(el, !!options.autoopen);
    }

    $.fn.popup = function (arg) {
        var options = { autoopen: false, blur: true, opacity: 0.4 };
        if (arg && typeof arg === 'object') {
            for (var k in arg) if (Object.prototype.hasOwnProperty.call(arg, k)) options[k] = arg[k];
        }
        return this.each(function (i, el) {
            if (!wrapperOf(el)) init(el, typeof arg === 'object' ? options : { autoopen: false, blur: true, opacity: 0.4 });
            if (arg === 'show') setVisible(el, true);
            else if (arg === 'hide') setVisible(el, false);
            else if (arg === 'toggle') setVisible(el, !el.__popupVisible);
        });
    };
})(window, document, window.jQuery);
