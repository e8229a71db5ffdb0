#!/usr/bin/env bash
# Starts the PetVet backend: PostgreSQL 15 + PostGIS and Parse Server (config.json) on
# http://localhost:1337/parse. Idempotent: whatever already runs is left alone, so a second run
# returns at once with exit 0. Meant to run as root (CI included); without root it needs sudo for
# apt-get and the postgres account.
#
#   server/start.sh            # from anywhere
#
# Parse Server runs in the background (its own session), logging to server/parse-server.log;
# its pid is in server/parse-server.pid. Stop it with: kill "$(cat server/parse-server.pid)"
set -euo pipefail

SERVER_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PG_VERSION=15
PG_CLUSTER=main
PG_PORT=5432
DB_NAME=petvet
DB_USER=petvet
DB_PASS=petvet
PARSE_PORT=1337
HEALTH_URL="http://localhost:${PARSE_PORT}/parse/health"
HEALTH_TIMEOUT=${PETVET_HEALTH_TIMEOUT:-90}
LOG_FILE="$SERVER_DIR/parse-server.log"
PID_FILE="$SERVER_DIR/parse-server.pid"

log() { echo "[start.sh] $*"; }
die() { echo "[start.sh] ERROR: $*" >&2; exit 1; }

if [ "$(id -u)" -eq 0 ]; then
  SUDO=()
  as_postgres() { runuser -u postgres -- "$@"; }
else
  command -v sudo >/dev/null 2>&1 || die "run as root (or install sudo)"
  SUDO=(sudo)
  as_postgres() { sudo -u postgres "$@"; }
fi

health_ok() {
  curl -fsS --max-time 3 "$HEALTH_URL" 2>/dev/null | grep -q '"status":"ok"'
}

port_answers() {
  local code
  code=$(curl -s -o /dev/null --max-time 3 -w '%{http_code}' "http://localhost:${PARSE_PORT}/" 2>/dev/null || true)
  [ -n "$code" ] && [ "$code" != "000" ]
}

# --- 1. PostgreSQL 15 with PostGIS -----------------------------------------------------------
if ! dpkg -s "postgresql-${PG_VERSION}-postgis-3" >/dev/null 2>&1 \
   || ! command -v curl >/dev/null 2>&1; then
  log "installing postgresql-${PG_VERSION}-postgis-3 (apt-get)"
  export DEBIAN_FRONTEND=noninteractive
  if ! "${SUDO[@]}" apt-get install -y -q "postgresql-${PG_VERSION}-postgis-3" postgresql-contrib curl; then
    "${SUDO[@]}" apt-get update -q
    "${SUDO[@]}" apt-get install -y -q "postgresql-${PG_VERSION}-postgis-3" postgresql-contrib curl
  fi
fi

if ! pg_lsclusters -h 2>/dev/null | awk -v v="$PG_VERSION" -v c="$PG_CLUSTER" '$1==v && $2==c {f=1} END {exit !f}'; then
  log "creating cluster ${PG_VERSION}/${PG_CLUSTER}"
  "${SUDO[@]}" pg_createcluster --port "$PG_PORT" "$PG_VERSION" "$PG_CLUSTER"
fi

cluster_port=$(pg_lsclusters -h | awk -v v="$PG_VERSION" -v c="$PG_CLUSTER" '$1==v && $2==c {print $3}')
[ "$cluster_port" = "$PG_PORT" ] || die "cluster ${PG_VERSION}/${PG_CLUSTER} listens on port ${cluster_port}, config.json expects ${PG_PORT}"

if ! pg_lsclusters -h | awk -v v="$PG_VERSION" -v c="$PG_CLUSTER" '$1==v && $2==c && $4 ~ /^online/ {f=1} END {exit !f}'; then
  log "starting PostgreSQL ${PG_VERSION}/${PG_CLUSTER}"
  "${SUDO[@]}" pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
fi

for _ in $(seq 1 30); do
  pg_isready -q -h localhost -p "$PG_PORT" && break
  sleep 1
done
pg_isready -q -h localhost -p "$PG_PORT" || die "PostgreSQL does not accept connections on localhost:${PG_PORT}"

# --- 2. role, database, PostGIS ----------------------------------------------------------------
psql_pg() { (cd / && as_postgres psql -X -q -v ON_ERROR_STOP=1 -p "$PG_PORT" "$@"); }

if [ "$(psql_pg -tAc "SELECT 1 FROM pg_roles WHERE rolname='${DB_USER}'")" != "1" ]; then
  log "creating role ${DB_USER}"
  psql_pg -c "CREATE ROLE ${DB_USER} WITH LOGIN SUPERUSER PASSWORD '${DB_PASS}'"
fi
if ! PGPASSWORD="$DB_PASS" psql -X -q -h localhost -p "$PG_PORT" -U "$DB_USER" -d postgres -tAc 'SELECT 1' >/dev/null 2>&1; then
  log "resetting password of role ${DB_USER}"
  psql_pg -c "ALTER ROLE ${DB_USER} WITH LOGIN SUPERUSER PASSWORD '${DB_PASS}'"
fi
if [ "$(psql_pg -tAc "SELECT 1 FROM pg_database WHERE datname='${DB_NAME}'")" != "1" ]; then
  log "creating database ${DB_NAME}"
  psql_pg -c "CREATE DATABASE ${DB_NAME} OWNER ${DB_USER}"
fi
if [ "$(psql_pg -d "$DB_NAME" -tAc "SELECT 1 FROM pg_extension WHERE extname='postgis'")" != "1" ]; then
  log "enabling PostGIS in ${DB_NAME}"
  psql_pg -d "$DB_NAME" -c "CREATE EXTENSION IF NOT EXISTS postgis"
fi

# --- 3. Parse Server ---------------------------------------------------------------------------
if health_ok; then
  log "Parse Server already up at ${HEALTH_URL%/health}"
  exit 0
fi

command -v node >/dev/null 2>&1 || die "node not found (parse-server 8 needs Node >= 20.18)"
if [ ! -f "$SERVER_DIR/node_modules/parse-server/package.json" ]; then
  log "installing node modules (npm ci)"
  (cd "$SERVER_DIR" && npm ci --no-audit --no-fund)
fi

started_pid=""
if ! port_answers; then
  log "starting Parse Server (log: ${LOG_FILE})"
  cd "$SERVER_DIR"
  setsid nohup node node_modules/parse-server/bin/parse-server config.json \
    >>"$LOG_FILE" 2>&1 </dev/null &
  started_pid=$!
  echo "$started_pid" >"$PID_FILE"
else
  log "something already answers on localhost:${PARSE_PORT}; waiting for its health check"
fi

deadline=$((SECONDS + HEALTH_TIMEOUT))
until health_ok; do
  if [ -n "$started_pid" ] && ! kill -0 "$started_pid" 2>/dev/null; then
    tail -n 40 "$LOG_FILE" >&2 || true
    die "Parse Server exited during start-up (see ${LOG_FILE})"
  fi
  if [ "$SECONDS" -ge "$deadline" ]; then
    tail -n 40 "$LOG_FILE" >&2 || true
    die "no ok from ${HEALTH_URL} within ${HEALTH_TIMEOUT}s"
  fi
  sleep 1
done
log "Parse Server is up at ${HEALTH_URL%/health}"
