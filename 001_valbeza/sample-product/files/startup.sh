#!/bin/sh
# Service script of the shutdown agent (start | stop). The installer installs it under the
# system's init directory and fills in the install directory.
INSTALLPATH=GSUB_INSTALL_PATH
case "$1" in
start)
	"$INSTALLPATH/powerchute.sh" ;;
stop)
	[ -r "$INSTALLPATH/pcns.pid" ] && kill `cat "$INSTALLPATH/pcns.pid"` && rm -f "$INSTALLPATH/pcns.pid" ;;
*)
	echo "Usage: $0 start|stop" ;;
esac
