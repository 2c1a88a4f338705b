/*
 * Stand-in for androidx.emoji.text.FontRequestEmojiCompatConfig (androidx.emoji:emoji), which no
 * registry serves: an EmojiCompat configuration naming the downloadable emoji font to use.
 */
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    private final FontRequest request;

    /**
     * The context is ignored here; the library fetches the font with it.
     */
    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        this.request = request;
    }
}
