#!/bin/bash
# Starts the stand-in for the game's server (a Parse backend, not in the project): PostgreSQL from
# Debian, a fresh database, then parse-server on http://127.0.0.1:1337/parse in the background.
# Every run begins from the seeded empty state. Log: stubs/parse-server/server.log.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v pg_ctlcluster >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
cluster=$(pg_lsclusters -h | head -n 1)
if [ -z "$cluster" ]; then
	echo "no PostgreSQL cluster" >&2
	exit 1
fi
read -r version name port status _ <<<"$cluster"
if [ "$status" != "online" ]; then
	pg_ctlcluster "$version" "$name" start
fi
for i in $(seq 30); do
	pg_isready -q -h 127.0.0.1 -p 5432 && break
	sleep 1
done

# A server left by an earlier run of this script holds the database; stop it by its recorded id.
if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
	kill "$(cat server.pid)"
	for i in $(seq 10); do
		kill -0 "$(cat server.pid)" 2>/dev/null || break
		sleep 1
	done
fi
if curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
	echo "port 1337 is held by a server this script did not start" >&2
	exit 1
fi

(cd / && runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
SELECT 'CREATE ROLE ultimatefriendtest LOGIN PASSWORD ''ultimatefriendtest'''
	WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'ultimatefriendtest') \gexec
DROP DATABASE IF EXISTS ultimatefriendtest WITH (FORCE);
CREATE DATABASE ultimatefriendtest OWNER ultimatefriendtest;
SQL
)

if [ ! -d node_modules ]; then
	npm ci --no-audit --no-fund --loglevel=error
fi

nohup node index.js >server.log 2>&1 &
echo $! >server.pid
for i in $(seq 60); do
	if curl -sf http://127.0.0.1:1337/parse/health | grep -q '"ok"'; then
		echo "parse-server stand-in is up on http://127.0.0.1:1337/parse"
		exit 0
	fi
	if ! kill -0 "$(cat server.pid)" 2>/dev/null; then
		break
	fi
	sleep 1
done
echo "parse-server stand-in did not start; see $(pwd)/server.log" >&2
tail -n 20 server.log >&2
exit 1
