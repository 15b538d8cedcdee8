#!/usr/bin/env bash
# Stand-in for the lab's server: builds stubs/server and starts it in the background on port 443 of the
# address that stubs/hosts gives the lab's host names (does nothing when it answers already).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT="$ROOT/target/stub-server"
ADDR=$(awk '!/^#/ && NF { print $1; exit }' "$ROOT/stubs/hosts")
answers() { (exec 3<>/dev/tcp/$ADDR/443) 2>/dev/null; }

if answers; then exit 0; fi
mkdir -p "$OUT"
rm -f "$OUT/paid" # the billing's record of paid orders: order ids start afresh with the server, only the tests write it
rm -rf "$OUT/classes"
javac -encoding UTF-8 -d "$OUT/classes" $(find "$ROOT/stubs/server/src" -name '*.java')
if [ ! -f "$OUT/server.p12" ] || [ ! -f "$OUT/truststore.p12" ]; then
    rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.cer"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=service.example" \
        -ext "SAN=dns:service.example,dns:clinic-portal.example,dns:results-portal.example" \
        -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.cer"
    keytool -importcert -noprompt -alias server -file "$OUT/server.cer" \
        -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit
fi
nohup java -Djava.awt.headless=true -cp "$OUT/classes" labserver.LabServer \
    "$ROOT/stubs/server/catalogue.xml" "$OUT/server.p12" 443 "$ADDR" < /dev/null > "$OUT/server.log" 2>&1 &
echo $! > "$OUT/server.pid"
for i in $(seq 1 100); do
    if answers; then exit 0; fi
    if ! kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null; then cat "$OUT/server.log" >&2; exit 1; fi
    sleep 0.2
done
echo "The stub server did not answer on $ADDR:443; see $OUT/server.log" >&2
exit 1
