#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in server of stubs/ and opens the phone
# in MicroEmulator's window, with the server as the phone's HTTP proxy.
# The phone's state (RMS, files) lives in .emulator/home; its file root is
# .emulator/home/.microemulator/filesystem/c/. The stand-in keeps uploads in
# .emulator/stand-in-data and its TLS key in .emulator/stand-in.p12, which the
# phone trusts. PORT sets the server's port (18080). The server
# keeps running after the window closes, so that the next start finds the
# links it made; a start finds it running and uses it.
set -eu
cd "$(dirname "$0")"
PORT="${PORT:-18080}"
HOME_DIR="$PWD/.emulator/home"
mkdir -p "$HOME_DIR/.microemulator/filesystem/c" .emulator/stand-in-data

mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"

if ! (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
    nohup java -cp "$CP" standin.StandInServer "$PORT" .emulator/stand-in-data > .emulator/stand-in.log 2>&1 &
    echo "Stand-in server started on 127.0.0.1:$PORT (pid $!, log .emulator/stand-in.log); stop it with: kill $!"
    for _ in $(seq 60); do
        (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
        sleep 0.5
    done
fi

java -Duser.home="$HOME_DIR" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" -Djavax.net.ssl.trustStore=.emulator/stand-in.p12 \
    -Djavax.net.ssl.trustStorePassword=stand-in -Djavax.net.ssl.trustStoreType=PKCS12 -cp "$CP" \
    org.microemu.app.Main --usesystemclassloader --impl org.microemu.cldc.file.FileSystem facebook.FBUploader
