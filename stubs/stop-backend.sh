#!/bin/bash
# Stops what stubs/start-backend.sh started: the Node process (by its pid file) and the PostgreSQL
# cluster under /var/tmp/kuwwati-pg. The data is kept for the next start.
set -u
HERE="$(cd "$(dirname "$0")" && pwd)"
PID_FILE="$HERE/server/data/backend.pid"
PG_BIN=/usr/lib/postgresql/15/bin
PG_DATA=${KUWWATI_PG_HOME:-/var/tmp/kuwwati-pg}/data

as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

if [ -f "$PID_FILE" ]; then
  PID="$(cat "$PID_FILE")"
  if kill -0 "$PID" 2>/dev/null; then
    kill "$PID"
    for _ in $(seq 1 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
  fi
  rm -f "$PID_FILE"
fi

if [ -f "$PG_DATA/PG_VERSION" ] && as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" status >/dev/null 2>&1; then
  as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" -m fast -w stop >/dev/null
fi
echo "backend stand-in stopped"
