// Stand-in for Crosswalk's org.xwalk.core.JavascriptInterface, not the real library: marks the
// methods of an object given to XWalkView.addJavascriptInterface that page scripts may call.
// Kept at runtime like the real one. Note: this stand-in's XWalkView is the system WebView, which
// only exposes methods annotated with android.webkit.JavascriptInterface to JavaScript.
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
