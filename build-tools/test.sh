#!/usr/bin/env bash
# Builds the app and runs its tests on a clean checkout: installs what the machine lacks (Debian's
# aapt and framework resources, PostgreSQL with PostGIS), starts the backend, then runs Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
bash server/start.sh
mvn -B test "$@"
