-- Adds the legacy delay stamp (XEP-0091, jabber:x:delay) next to XEP-0203's to each message kept in a room's
-- history, as the app reads a replayed message's time from that element.
module:hook("muc-broadcast-message", function(event)
	local history = event.room._history;
	local entry = history and history[#history];
	if entry and not entry.stanza:get_child("x", "jabber:x:delay") then
		entry.stanza:tag("x", { xmlns = "jabber:x:delay", from = event.room.jid,
			stamp = os.date("!%Y%m%dT%H:%M:%S", entry.timestamp) }):up();
	end
end, -1);
