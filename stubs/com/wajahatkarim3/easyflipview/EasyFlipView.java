// Stand-in for EasyFlipView (com.wajahatkarim3.easyflipview), not the real widget: a FrameLayout
// holding two children from XML, as in the library the first child is the BACK side and the
// second the FRONT side. The front is shown first; flipTheView() shows the other side (without
// the card-flip animation). It does not flip on touch: the app flips it from its own listeners.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    private boolean backShown;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 2) {
            throw new IllegalStateException("EasyFlipView can host only two direct children (back, front)");
        }
        showSide();
    }

    public void flipTheView() {
        backShown = !backShown;
        showSide();
    }

    public boolean isBackSide() {
        return backShown;
    }

    private void showSide() {
        View back = getChildCount() > 1 ? getChildAt(0) : null;
        View front = getChildAt(getChildCount() - 1);
        if (back == null || front == null) return;
        front.setVisibility(backShown ? View.INVISIBLE : View.VISIBLE);
        back.setVisibility(backShown ? View.VISIBLE : View.INVISIBLE);
    }
}
