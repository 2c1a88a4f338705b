/*
 * Stand-in for androidx.databinding.ViewDataBinding (data binding's runtime,
 * androidx.databinding:databinding-runtime), which no registry serves: the base of the binding
 * classes (com.ixdevo.mydocpro.databinding.*Binding), holding the root view of its layout.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding extends BaseObservable {

    private final View root;

    /**
     * The library's constructor also takes a binding component and a local field count.
     */
    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
