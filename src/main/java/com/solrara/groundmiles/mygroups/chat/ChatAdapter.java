/*
 * Renders chat messages as list rows, inflating one of three row layouts per message according to
 * its alignment. Right rows show sender, body, time and an error strip; left rows colour the
 * sender name from a hash of that name; centred rows show only the message text as a label. The
 * adapter reads from a list it holds by reference, and updateData swaps that list and asks the
 * list view to redraw.
 */
package com.solrara.groundmiles.mygroups.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrara.groundmiles.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	private ArrayList<ChatMessage> messages;
	private Context context;
	private LayoutInflater mInflater;

	public interface OnMessageRetrySend{
		public void onMessagesuccess();
		public void onMessageFailed();
	}
	
	public ChatAdapter(Context context, ArrayList<ChatMessage> messages){
		this.messages = new ArrayList<ChatMessage>();
		// The adapter keeps a reference to the caller's list rather than a copy, so messages added
		// to that list appear on the next redraw.
		this.messages = (ArrayList<ChatMessage>) messages;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter built with null shows no rows.
		return (messages!=null ? messages.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is overwritten, so rows are not
		// recycled; the holder is only a local bundle of the looked-up views.
		ViewHolder holder = new ViewHolder();	        	 
		ChatMessage currentMessage = (ChatMessage) messages.get(position);
		ChatMessage.MESSAGE_TYPE aligned = currentMessage.getAligned();
		switch (aligned) {
		case RIGHT_ALIGNED:
			convertView = mInflater.inflate(R.layout.chat_right_item, null);
			holder.tVChatName = (TextView) convertView.findViewById(R.id.tVChatName);
			holder.tVChatDate = (TextView) convertView.findViewById(R.id.tVChatDate);
			holder.lLChatError = (LinearLayout) convertView.findViewById(R.id.lLChatError);
			// The error strip appears only on right-aligned rows, for messages whose sending was
			// flagged as failed.
			if (currentMessage.isAnError()) {
				holder.lLChatError.setVisibility(View.VISIBLE);
			} else {
				holder.lLChatError.setVisibility(View.GONE);
			}
			holder.tVChatName.setText(currentMessage.getSender());
			holder.tVChatBody = (TextView) convertView.findViewById(R.id.tVChatBody);
			holder.tVChatBody.setText(currentMessage.getMessage());
			holder.tVChatDate.setText(currentMessage.getHourMessage());
			break;
		case LEFT_ALIGNED:
			convertView = mInflater.inflate(R.layout.chat_left_item, null);
			holder.tVChatName = (TextView) convertView.findViewById(R.id.tVChatName);
			holder.tVChatDate = (TextView) convertView.findViewById(R.id.tVChatDate);
			// Sender name colour derived from the sender's hash code
			int greenColor = Color.green(currentMessage.getSender().hashCode());
			int blueColor = Color.blue(currentMessage.getSender().hashCode());
			int redColor = Color.red(currentMessage.getSender().hashCode());
			
			// Color.red, green and blue take bits 16–23, 8–15 and 0–7 of the hash, and Color.rgb
			// drops the alpha byte, so the colour is opaque and the same name always gets the same
			// colour; for example, hash 0x12345678 gives red 0x34, green 0x56 and blue 0x78.
			holder.tVChatName.setTextColor(Color.rgb(redColor,greenColor,blueColor));
			holder.tVChatName.setText(currentMessage.getSender());
			holder.tVChatBody = (TextView) convertView.findViewById(R.id.tVChatBody);
			holder.tVChatBody.setText(currentMessage.getMessage());
			holder.tVChatDate.setText(currentMessage.getHourMessage());
			break;
		case CENTERED:
			convertView = mInflater.inflate(R.layout.chat_center_item, null);
			holder.tVChatDateLabel = (TextView) convertView.findViewById(R.id.tVChatDateLabel);
			holder.tVChatDateLabel.setText(currentMessage.getMessage());
			break;
		default:
			break;
		}	        	        	        
	
		return convertView;
	}

	private static class ViewHolder {
		public TextView tVChatName;
		public TextView tVChatDate;
		public LinearLayout lLChatError;
		public TextView tVChatBody;
		
		public TextView tVChatDateLabel;
	}
	
	/**
	 * Replaces the list reference, then notifies so the ListView calls getView again for the
	 * visible rows.
	 */
	public void updateData(ArrayList<ChatMessage> messages) {
		this.messages = messages;
		this.notifyDataSetChanged();
	}

}
