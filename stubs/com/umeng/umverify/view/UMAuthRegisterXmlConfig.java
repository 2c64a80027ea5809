// Stand-in for Umeng one-click login (see com.umeng.umverify.UMVerifyHelper): the app's layout
// for the sign-in page.
package com.umeng.umverify.view;

import android.content.Context;
import android.view.LayoutInflater;

public class UMAuthRegisterXmlConfig {
    private final int layoutId;
    private final UMAbstractPnsViewDelegate delegate;

    private UMAuthRegisterXmlConfig(int layoutId, UMAbstractPnsViewDelegate delegate) {
        this.layoutId = layoutId;
        this.delegate = delegate;
    }

    /** Inflates the layout as the page is shown and hands it to the delegate. */
    public void inflate(Context context) {
        delegate.created(LayoutInflater.from(context).inflate(layoutId, null));
    }

    public static class Builder {
        private int layoutId;
        private UMAbstractPnsViewDelegate delegate;

        public Builder setLayout(int layoutId, UMAbstractPnsViewDelegate delegate) {
            this.layoutId = layoutId;
            this.delegate = delegate;
            return this;
        }

        public UMAuthRegisterXmlConfig build() {
            return new UMAuthRegisterXmlConfig(layoutId, delegate);
        }
    }
}
