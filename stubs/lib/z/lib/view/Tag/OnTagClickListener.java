// Stand-in for the tag-view library's z.lib.view.Tag.OnTagClickListener: a click on a selectable chip.
package z.lib.view.Tag;

public interface OnTagClickListener {
    void onTagClick(Tag tag, int position);
}
