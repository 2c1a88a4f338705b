/*
 * Stand-in for androidx.emoji.widget.EmojiAppCompatTextView (androidx.emoji:emoji-appcompat),
 * which no registry serves: an AppCompatTextView, which handles emoji itself.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiAppCompatTextView extends AppCompatTextView {

    /**
     * The library also has one- and three-argument constructors.
     */
    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
