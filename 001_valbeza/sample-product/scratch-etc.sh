#!/bin/sh
# Runs a command (as root) in a private mount namespace whose /etc is overlaid by a scratch
# directory: what it writes under /etc (the service script and its run-level links in /etc/rc.d)
# lands in SCRATCH/up, and this machine's /etc stays as it is.
# Usage: scratch-etc.sh SCRATCH COMMAND [ARGUMENT...]
mkdir -p "$1/up" "$1/work" || exit 1
scratch=`cd "$1" && pwd`
shift
exec unshare -m sh -c 'mount --make-rprivate / &&
mount -t overlay overlay -o "lowerdir=/etc,upperdir=$0/up,workdir=$0/work" /etc &&
for d in init.d rc0.d rc1.d rc2.d rc3.d rc4.d rc5.d rc6.d; do mkdir -p /etc/rc.d/$d || exit 1; done &&
exec "$@"' "$scratch" "$@"
