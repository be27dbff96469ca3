// Replacement for the BRVAH "extend" pinned-header add-on (not served): an OnHeaderClickListener that ignores every tap.
package com.chad.library.adapter.extend.callback;

import android.view.View;

public class OnHeaderClickAdapter implements OnHeaderClickListener {
    @Override
    public void onHeaderClick(View view, int id, int position) {
    }

    @Override
    public void onHeaderLongClick(View view, int id, int position) {
    }

    @Override
    public void onHeaderDoubleClick(View view, int id, int position) {
    }
}
