/*
 * Stand-in for androidx.emoji.text.EmojiCompat (androidx.emoji:emoji), which no registry serves.
 * init keeps the one configuration the app hands it and returns the single instance. It loads no
 * emoji font: the text views that stand in for androidx.emoji's are AppCompat's, and those do
 * their own emoji handling.
 */
package androidx.emoji.text;

public class EmojiCompat {

    public abstract static class Config {
    }

    private static volatile EmojiCompat instance;

    /**
     * Kept but never read; the library starts loading the font this configuration names.
     */
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    /** The first call sets the instance; later calls return it unchanged, as the library does. */
    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        // The library also exposes this instance through get(), which this stub lacks.
        return instance;
    }
}
