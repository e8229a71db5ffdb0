#!/usr/bin/env bash
# Starts the backend (when it is not running) and the app under Robolectric from its launcher,
# LoginDispatcher: signs in as EMAIL (signing up when the account is new) and prints the screen it
# reaches and the texts it shows (src/test/java/com/zennotor/petvet/ui/Launcher.java). The
# signed-in user is kept in target/launcher-data, so a second run goes straight through.
#
#   bash build-tools/start.sh EMAIL PASSWORD
set -euo pipefail
[ $# -eq 2 ] || { echo "usage: $0 EMAIL PASSWORD" >&2; exit 2; }
cd "$(dirname "$0")/.."
exec bash build-tools/test.sh -q -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dpetvet.email=$1" "-Dpetvet.password=$2"
