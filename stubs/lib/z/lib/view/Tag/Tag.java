// Stand-in for the tag-view library's z.lib.view.Tag.Tag: one chip's text and color; a selectable
// chip reports clicks, a deletable one shows a delete mark.
package z.lib.view.Tag;

import android.graphics.Color;

public class Tag {
    // Color of the tags the app's own platform (SEK) creates.
    private static final int SEK_COLOR = Color.parseColor("#1E88E5");

    public String text;
    public int layoutColor;
    public boolean isSelectable = true;
    public boolean isDeletable = false;

    public Tag(String text, int layoutColor) {
        this.text = text;
        this.layoutColor = layoutColor;
    }

    public static Tag createSEKTag(String text) {
        return new Tag(text, SEK_COLOR);
    }
}
