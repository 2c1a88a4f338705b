/*
 * Stand-in for androidx.databinding.BaseObservable (data binding's runtime,
 * androidx.databinding:databinding-runtime), which no registry serves: the base of bindable
 * models. The app's models only extend it and the hand-written bindings observe nothing, so it
 * holds no members.
 */
package androidx.databinding;

public class BaseObservable {
}
