// Stand-in for Umeng one-click login (see com.umeng.umverify.UMVerifyHelper): the app's own views
// on the sign-in page.
package com.umeng.umverify.view;

import android.view.View;

/** Told when the app's layout for the page is inflated; finds views in it. */
public abstract class UMAbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    void created(View view) {
        rootView = view;
        onViewCreated(view);
    }
}
