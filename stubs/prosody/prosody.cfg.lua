-- Prosody (Debian's package) as the app's group-chat server: loopback only, STARTTLS required, one host
-- "localhost" (xmpp_service) and its multi-user chat "conference.localhost" (rooms made on first join).
-- Run from the project folder: prosody --config stubs/prosody/prosody.cfg.lua
-- Its data, log and the certificate made at set-up (localhost.crt / localhost.key) live in target/prosody/.
run_as_root = true
data_path = "target/prosody"
plugin_paths = { "../../stubs/prosody" } -- relative to data_path
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping" }
modules_disabled = { "s2s", "offline" }
authentication = "internal_plain"
c2s_require_encryption = true
log = { warn = "*console" }
certificates = "../../target/prosody" -- relative to this folder: localhost.crt and localhost.key

VirtualHost "localhost"

Component "conference.localhost" "muc"
	modules_enabled = { "muc_legacy_delay" }
	muc_room_locking = false -- a room made by a join is open at once (the app joins, it never configures a room)
