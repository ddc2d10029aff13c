/*
 * Adapts a list of ChatComment items into single-line rows. Each row shows the username, a space
 * and the comment text, with the username in bold and in the secondary corporate color. Row views
 * are recycled through a holder stored in each cell's tag.
 */
package com.cynora.core.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.content.obj.ChatComment;

import java.util.List;

public class AdapterChat extends ArrayAdapter<ChatComment> {

	/**
	 * Field initializers run after the super constructor, so getContext() is already set here. The
	 * same span instances are reused for every row.
	 */
	private ForegroundColorSpan mSpanColor = new ForegroundColorSpan(getContext().
		getResources().getColor(R.color.color_corporative_secondary));
	private StyleSpan mSpanBold = new StyleSpan(android.graphics.Typeface.BOLD);
	
	
	public AdapterChat(Context context, List<ChatComment> chatList) {
		super(context, 0, chatList);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		VHComments viewHolder;
		
		View cell = convertView;
		
		// Checks if an existing cell is provided to me.
		if (cell != null && (cell.getTag() != null) ) {
			viewHolder = (VHComments) cell.getTag();
		} else {
			// The cell is inflated from its xml description.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			cell = inflater.inflate(R.layout.row_chat, parent, false);
			
			// Create a ViewHolder with pointers to established views
			viewHolder = new VHComments();

			viewHolder.tvComment = (TextView) cell.findViewById(R.id.rowChatTV);
			
			// Store my ViewHolder as the cell's tag.
			cell.setTag(viewHolder);
		}
		
		ChatComment chat = getItem(position);
		
		// For a null item the recycled cell keeps whatever text it showed before.
		if (chat != null) {
			
			// For username "user1" and comment "hi" the text is "user1 hi", and both spans then
			// cover characters 0 to 5, only the username.
			SpannableStringBuilder sbText = new SpannableStringBuilder(chat.username.concat(" ")
					.concat(chat.comment));
			
			// INCLUSIVE_INCLUSIVE would extend the style to text inserted at the span edges; here
			// the text is built once and then set.
			sbText.setSpan(this.mSpanColor, 0, chat.username.length(), 
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
			sbText.setSpan(this.mSpanBold, 0, chat.username.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
			viewHolder.tvComment.setText(sbText);
		}
		
		return cell;
	}

	
	private static class VHComments {
		TextView tvComment;
	}
}
