#!/bin/bash
# Starts the app as Android would, on Robolectric: the backend stand-in, then the Application from
# the manifest and its launcher activity, following each screen the app opens for a bounded time.
# Each screen is saved as target/screens/NN-<Activity>.png and its name and texts are printed.
# Usage: run-app.sh [user|prof] [seconds per screen]   (user: versionCode 5; prof: the professional app, 501)
# Set APP_LOG=1 to see the app's log as well.
set -eu
cd "$(dirname "$0")"
flavor=${1:-user} seconds=${2:-60}
case "$flavor" in
  user) profile=() ;;
  prof) profile=(-Pprof) ;;
  *) echo "usage: $0 [user|prof] [seconds per screen]" >&2; exit 2 ;;
esac
bash stubs/start-backend.sh
rm -rf target/screens
mvn -B -q ${MVN_OPTS:-} "${profile[@]}" test -Dtest=AppStartRun -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.seconds="$seconds" -Dapp.log="${APP_LOG:+true}"
ls target/screens
