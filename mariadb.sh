#!/usr/bin/env bash
# Installs (Debian's mariadb-server) and starts MariaDB where it isn't, and creates the database
# and user that the plugin's config.yml names.
set -euo pipefail
cd "$(dirname "$0")"
conf() { sed -n "s/^ *$1: *//p" bungeevanish/src/main/resources/config.yml; }
if ! command -v mariadbd >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$(conf database)\`;
	CREATE USER IF NOT EXISTS '$(conf user)'@'localhost' IDENTIFIED BY '$(conf password)';
	GRANT ALL ON \`$(conf database)\`.* TO '$(conf user)'@'localhost';"
