#!/bin/sh
# Stands in for the notifier program: appends one line per call to notify.log
# in the working directory, each argument in brackets.
for a in "$@"; do printf '[%s] ' "$a"; done >> notify.log
echo >> notify.log
