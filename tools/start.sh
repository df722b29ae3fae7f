#!/bin/sh
# Starts the REST server stand-in and the app in Robolectric (see README): from SplashActivity to
# the screen it settles on, whose texts are printed and whose picture goes to target/screen.png.
set -e
PORT=${PORT:-18080}
java stubs/server/RestServer.java "$PORT" stubs/server/data.json &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 3
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" -Djavax.net.ssl.trustStore=target/stand-in-tls.p12 -Djavax.net.ssl.trustStorePassword=stand-in
