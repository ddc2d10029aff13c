// Stand-in for the tag-view library's z.lib.view.Tag.OnTagDeleteListener: a tap on a chip's delete
// mark. The listener removes the tag itself if it wants it gone.
package z.lib.view.Tag;

public interface OnTagDeleteListener {
    void onTagDeleted(TagView view, Tag tag, int position);
}
