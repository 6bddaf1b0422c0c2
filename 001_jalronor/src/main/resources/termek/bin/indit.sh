#!/bin/sh
cat "$(dirname "$0")/../olvassel.txt"
