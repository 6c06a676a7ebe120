// Stand-in for the DataBinding runtime's ViewDataBinding: holds the inflated root view (no generated bindings here).
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
