/*
 * Parses a semicolon-separated list of host:name:port:weight entries into JedisShardInfo objects
 * held in the list itself, in input order, for use in building a ShardedJedisPool.
 */
package com.dalnefen.redis.utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Protocol;

public class ShardedRedisNodes extends ArrayList<JedisShardInfo> {

	private static final long serialVersionUID = -4812235052042952753L;

	/**
	 * @参数：
	 *        1.pattern：分片redis节点的配置字符串 (host:name:port:weight),eg:203.0.113.1:sharded1:7000:1;203.0.113.1:
	 *        sharded2:7001:2;203.0.113.1:sharded3:7002:1
	 */
	public ShardedRedisNodes(String pattern) {
		Validate.notEmpty(pattern);
		JedisShardInfo shardinfo = null;
		String[] servers = StringUtils.split(pattern, ";");
		for (String server : servers) {
			String[] infos = StringUtils.split(server, ":");
			// Exactly four colon-separated fields are required, and any other count throws. For
			// example, "h:s1:7000:2" gives host h, name s1, port 7000 and weight 2.
			if (infos.length != 4) {
				throw new IllegalArgumentException("redis nodes config error!");
			}
			String host = infos[0];
			String name = infos[1];
			int port = Integer.parseInt(infos[2]);
			int weight = Integer.parseInt(infos[3]);
			// Every shard gets the Jedis default timeout, and a higher weight gives that shard a
			// larger share of the keys when ShardedJedis distributes them.
			shardinfo = new JedisShardInfo(host, name, port, Protocol.DEFAULT_TIMEOUT, weight);
			this.add(shardinfo);
		}
	}

}
