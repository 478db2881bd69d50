#!/bin/sh
# The shutdown helper the agent runs when the computer must go down. This sample only records
# the request in shutdown.log in the install directory; it does not stop the computer.
echo "`date` shutdown requested $*" >> "`dirname "$0"`/../shutdown.log"
