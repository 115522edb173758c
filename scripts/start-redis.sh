#!/usr/bin/env bash
# Starts the Redis nodes that the tests and RedisAgent.main use, on 127.0.0.1 only:
# two plain servers on 6380 and 6381 (sharded mode, 1) and a three-node cluster on 7000-7002 (cluster mode, 0).
# Safe to run again while they run; port 6379 is left alone.
set -euo pipefail
if ! command -v redis-server >/dev/null || ! command -v redis-cli >/dev/null; then
	apt-get update && apt-get install -y redis-server
fi

start() {
	local port=$1; shift
	redis-cli -p "$port" ping >/dev/null 2>&1 && return
	: "${dir:=$(mktemp -d /tmp/redis-nodes.XXXXXX)}"
	mkdir "$dir/$port"
	redis-server --daemonize yes --bind 127.0.0.1 --port "$port" --save "" --appendonly no \
		--dir "$dir/$port" --logfile "$dir/$port/redis.log" "$@"
	for _ in $(seq 50); do
		redis-cli -p "$port" ping >/dev/null 2>&1 && return
		sleep 0.1
	done
	cat "$dir/$port/redis.log" >&2
	exit 1
}

for port in 6380 6381; do start "$port"; done
for port in 7000 7001 7002; do start "$port" --cluster-enabled yes --cluster-config-file nodes.conf; done
if [[ $(redis-cli -p 7000 cluster info) != *cluster_slots_assigned:16384* ]]; then
	redis-cli --cluster create 127.0.0.1:7000 127.0.0.1:7001 127.0.0.1:7002 --cluster-replicas 0 --cluster-yes
fi
until [[ $(redis-cli -p 7000 cluster info) == *cluster_state:ok* ]]; do sleep 0.2; done
