/*
 * Stand-in for androidx.databinding.DataBindingUtil (data binding's runtime,
 * androidx.databinding:databinding-runtime), which no registry serves. setContentView sets the
 * activity's layout and binds its root view with the binding class Android's build names after
 * the layout (activity_medical_certificate gives
 * <package>.databinding.ActivityMedicalCertificateBinding), through that class's static
 * bind(View).
 */
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child of the content frame is bound; the library binds every view the
        // layout added, not just one.
        View root = content.getChildAt(0);
        StringBuilder name = new StringBuilder(activity.getPackageName()).append(".databinding.");
        for (String part : activity.getResources().getResourceEntryName(layoutId).split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        name.append("Binding");
        try {
            Class<?> bindingClass = Class.forName(name.toString(), true, activity.getClassLoader());
            @SuppressWarnings("unchecked")
            T binding = (T) bindingClass.getMethod("bind", View.class).invoke(null, root);
            return binding;
        } catch (ReflectiveOperationException e) {
            // The library looks bindings up in its generated mapper rather than by reflecting on a
            // class name.
            throw new IllegalStateException("No binding " + name + " for this layout", e);
        }
    }
}
