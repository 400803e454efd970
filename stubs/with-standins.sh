#!/usr/bin/env bash
# Brings up the stand-in servers that the app's tests and its start command need, runs the given command, then
# stops them. XMPP: Debian's prosody with the seed users of stubs/server/seed/login.json (XMPP password = the upper-case
# MD5 hex of the user's password, as the login code sends it). HTTP: the stand-in server in stubs/server is started
# inside the test JVM, which reaches it through the proxy settings in pom.xml.
set -u
here=$(cd "$(dirname "$0")" && pwd)
dir=$(mktemp -d /tmp/ngt-prosody.XXXX)
mkdir -p "$dir/data"
sed "s|@DIR@|$dir|g" "$here/xmpp/prosody.cfg.lua.in" > "$dir/prosody.cfg.lua"
prosody --config "$dir/prosody.cfg.lua" > "$dir/stdout.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null; rm -rf "$dir"' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
  sleep 0.2
done
python3 - "$here/server/seed/login.json" <<'PY' | while read -r user pass; do
import hashlib, json, sys
for u in json.load(open(sys.argv[1], encoding="utf-8"))["users"]:
    print(u["username"], hashlib.md5(u["password"].encode()).hexdigest().upper())
PY
  for host in im.example ngt.app.example; do
    prosodyctl --config "$dir/prosody.cfg.lua" register "$user" "$host" "$pass" >/dev/null 2>&1
  done
done
"$@"
