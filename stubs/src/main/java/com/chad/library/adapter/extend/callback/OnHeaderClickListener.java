// Replacement for the BRVAH "extend" pinned-header add-on (not served): taps on the pinned header (id = clicked child id, or -1 for the header itself).
package com.chad.library.adapter.extend.callback;

import android.view.View;

public interface OnHeaderClickListener {
    void onHeaderClick(View view, int id, int position);

    void onHeaderLongClick(View view, int id, int position);

    void onHeaderDoubleClick(View view, int id, int position);
}
