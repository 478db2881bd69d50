#!/bin/sh
# The notifier program the agent runs for each notification (message, application name,
# ALL or SPECIFIC, addresses): appends them as one line to notify.log in the install directory.
for a in "$@"; do printf '[%s] ' "$a"; done >> "`dirname "$0"`/../notify.log"
echo >> "`dirname "$0"`/../notify.log"
