/*
 * Stand-in for androidx.emoji.widget.EmojiAppCompatEditText (androidx.emoji:emoji-appcompat),
 * which no registry serves: an AppCompatEditText, which handles emoji itself.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiAppCompatEditText extends AppCompatEditText {

    /**
     * The library also has one- and three-argument constructors.
     */
    public EmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
