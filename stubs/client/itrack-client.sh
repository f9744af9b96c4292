#!/bin/sh
# Stand-in for the iTrack client's starter script (stubs/, served by UpdateServer.java).
# Records its start and its heap size argument (MiB) in client-started.txt beside it,
# then runs the JDK stand-in's bin/java.
cd "$(dirname "$0")" || exit 1
echo "started with heap $1" >> client-started.txt
exec jdk/bin/java "-Xmx${1}m"
