/*
 * Gives the Redis cluster client byte[] versions of set with a condition flag, move, blpop and
 * brpop, so one object serves both String and byte[] callers. Each method wraps a single Jedis
 * call in a JedisClusterCommand and runs it with runBinary on its key, sharing the inherited
 * connection handler and retry limit.
 */
package com.dalnefen.redis;

import java.util.List;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.BinaryJedisCommands;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisClusterCommand;

/**
 * @功能：集群redis, 同时提供String与byte[]命令
 */
public class BinaryJedisCluster extends JedisCluster implements BinaryJedisCommands {

	/**
	 * Nodes, timeout, attempt count and pool settings go straight to JedisCluster, which builds
	 * the connectionHandler and maxAttempts that every command below reuses.
	 */
	public BinaryJedisCluster(Set<HostAndPort> nodes, int timeout, int maxAttempts, GenericObjectPoolConfig poolConfig) {
		super(nodes, timeout, maxAttempts, poolConfig);
	}

	@Override
	public String set(final byte[] key, final byte[] value, final byte[] nxxx) {
		// runBinary hashes the key to its slot, calls execute on a connection to the node holding
		// that slot, and retries on redirection up to maxAttempts times.
		return new JedisClusterCommand<String>(connectionHandler, maxAttempts) {
			@Override
			public String execute(Jedis connection) {
				return connection.set(key, value, nxxx);
			}
		}.runBinary(key);
	}

	@Override
	public Long move(final byte[] key, final int dbIndex) {
		return new JedisClusterCommand<Long>(connectionHandler, maxAttempts) {
			@Override
			public Long execute(Jedis connection) {
				return connection.move(key, dbIndex);
			}
		}.runBinary(key);
	}

	@Override
	public List<byte[]> blpop(final byte[] arg) {
		// The one byte[] argument is both the list popped and the key used for routing.
		return new JedisClusterCommand<List<byte[]>>(connectionHandler, maxAttempts) {
			@Override
			public List<byte[]> execute(Jedis connection) {
				return connection.blpop(arg);
			}
		}.runBinary(arg);
	}

	@Override
	public List<byte[]> brpop(final byte[] arg) {
		return new JedisClusterCommand<List<byte[]>>(connectionHandler, maxAttempts) {
			@Override
			public List<byte[]> execute(Jedis connection) {
				return connection.brpop(arg);
			}
		}.runBinary(arg);
	}
}
