#!/bin/bash
# Starts the backend stand-in on 127.0.0.1: a PostgreSQL 15 cluster with PostGIS (port 5433, run as
# the postgres user when started as root) and the Node process of stubs/server (Parse on 1337,
# the web service on 1338). Idempotent: what already runs is left running. Needs the Debian
# packages postgresql-15, postgresql-15-postgis-3 and nodejs/npm; runs `npm ci` in stubs/server
# when node_modules is missing. Stop with stubs/stop-backend.sh.
set -eu
HERE="$(cd "$(dirname "$0")" && pwd)"
SERVER="$HERE/server"
DATA="$SERVER/data"
PG_BIN=/usr/lib/postgresql/15/bin
PG_HOME=${KUWWATI_PG_HOME:-/var/tmp/kuwwati-pg}
PG_DATA="$PG_HOME/data"
PG_PORT=5433
DB=kuwwati

as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

mkdir -p "$PG_HOME" "$DATA"
[ "$(id -u)" = 0 ] && chown postgres:postgres "$PG_HOME"

if [ ! -f "$PG_DATA/PG_VERSION" ]; then
  as_pg "$PG_BIN/initdb" -D "$PG_DATA" -U postgres --auth=trust -E UTF8 --no-locale >"$PG_HOME/initdb.log"
fi
if ! as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" status >/dev/null 2>&1; then
  as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" -l "$PG_HOME/postgres.log" -w \
    -o "-p $PG_PORT -c listen_addresses=127.0.0.1 -c unix_socket_directories=$PG_HOME" start >/dev/null
fi
psql_pg() { as_pg "$PG_BIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(psql_pg -d postgres -c "SELECT 1 FROM pg_database WHERE datname = '$DB'")" != 1 ]; then
  psql_pg -d postgres -c "CREATE DATABASE $DB"
fi
psql_pg -d "$DB" -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis" >/dev/null

if [ ! -d "$SERVER/node_modules" ]; then
  (cd "$SERVER" && npm ci --no-audit --no-fund --loglevel=error >/dev/null)
fi

PID_FILE="$DATA/backend.pid"
if [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
  echo "backend stand-in already running (pid $(cat "$PID_FILE"))"
else
  cd "$SERVER"
  nohup node index.js >>"$DATA/backend.log" 2>&1 </dev/null &
  echo $! >"$PID_FILE"
fi

# ready when Parse answers its health check and the web service (listening after the seed) answers
for _ in $(seq 1 120); do
  if ! kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
    echo "backend stand-in exited; last lines of $DATA/backend.log:" >&2
    tail -n 30 "$DATA/backend.log" >&2
    exit 1
  fi
  if node -e '
    const ok = u => fetch(u).then(r => r.ok ? r.json() : {}).catch(() => ({}));
    Promise.all([ok("http://127.0.0.1:1337/parse/health"), ok("http://127.0.0.1:1338/health")])
      .then(([p, w]) => process.exit(p.status === "ok" && w.status === "ok" ? 0 : 1));' 2>/dev/null; then
    echo "backend stand-in running: http://127.0.0.1:1337/parse/ and http://127.0.0.1:1338/ (log: $DATA/backend.log)"
    exit 0
  fi
  sleep 1
done
echo "backend stand-in did not answer in time (log: $DATA/backend.log)" >&2
exit 1
