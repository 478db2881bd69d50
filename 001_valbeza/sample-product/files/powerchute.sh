#!/bin/sh
# Starts the shutdown agent in the background: the host framework running the Notifier on the
# m11.cfg of the install directory. The installer fills in the Java program and the directory.
# Host calls (one a line) can be written to agent.in; the host's output goes to agent.log.
JAVA=JAVA_HOME
INSTALLPATH=GSUB_INSTALL_PATH
cd "$INSTALLPATH" || exit 1
[ -p agent.in ] || mkfifo agent.in
"$JAVA" -cp lib com.meldevo.m11.arch.application.Application Agent 0<>agent.in >agent.log 2>&1 &
echo $! > pcns.pid
