#!/usr/bin/env bash
# Build step run by Maven (process-test-resources): when nothing answers on the port of the server address given,
# starts the server replacement there (stubs/server/run.sh, log in target/server.log), waits until it answers, and
# stops it when Maven ends. Usage: tools/server.sh http://127.0.0.1:PORT
set -uo pipefail
cd "$(dirname "$0")/.."
port=${1##*:}
answers() { (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
answers && exit 0
maven=$PPID
mkdir -p target
bash stubs/server/run.sh "$port" > target/server.log 2>&1 &
server=$!
(while kill -0 "$maven" 2>/dev/null; do sleep 1; done; kill "$server" 2>/dev/null) > /dev/null 2>&1 &
for i in $(seq 1 60); do answers && exit 0; sleep 1; done
echo "the server replacement did not answer on port $port: see target/server.log" >&2
exit 1
