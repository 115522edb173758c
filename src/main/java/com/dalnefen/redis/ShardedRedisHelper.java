/*
 * Wraps a ShardedJedisPool so that each single-key command borrows a ShardedJedis, runs one
 * command on the shard that key maps to, and closes it in finally to give it back to the pool. The
 * pool must be injected through setShardedJedisPool before any command, as RedisAgent.init does.
 * Errors are logged and rethrown unchanged, so callers still receive them.
 */
package com.dalnefen.redis;

import com.dalnefen.redis.utils.Validate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.util.SafeEncoder;

public class ShardedRedisHelper {
	private final static Logger log = LoggerFactory.getLogger(ShardedRedisHelper.class);

	/**
	 * Set once and shared by all calls, and every command method checks it before borrowing.
	 */
	private ShardedJedisPool shardedJedisPool;
	
	public void setShardedJedisPool(ShardedJedisPool shardedJedisPool) {
		this.shardedJedisPool = shardedJedisPool;
	}

	public ShardedJedisPool getShardedJedisPool() {
		return shardedJedisPool;
	}

	public void expire(String key, int seconds) {
		Validate.notNull(shardedJedisPool);
		ShardedJedis jedis = null;
		try {
			// Borrowing inside try means a failed getResource leaves jedis null, so the finally
			// block skips close.
			jedis = shardedJedisPool.getResource();
			jedis.expire(key, seconds);
		} catch (Exception e) {
			log.error("redis error!", e);
			// Only unchecked exceptions can reach this catch, so rethrowing an Exception needs no
			// throws clause.
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}

	public void setBytes(String key, byte[] value) {
		Validate.notNull(shardedJedisPool);
		ShardedJedis jedis = null;
		try {
			jedis = shardedJedisPool.getResource();
			// Keys are encoded as UTF-8 bytes, so this binary key matches the one setString writes
			// for the same name.
			jedis.set(SafeEncoder.encode(key), value);
		} catch (Exception e) {
			log.error("redis error!", e);
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}

	public void setString(String key, String value) {
		Validate.notNull(shardedJedisPool);
		ShardedJedis jedis = null;
		try {
			jedis = shardedJedisPool.getResource();
			jedis.set(key, value);
		} catch (Exception e) {
			log.error("redis error!", e);
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}

	public String getString(String key) {
		Validate.notNull(shardedJedisPool);
		ShardedJedis jedis = null;
		try {
			jedis = shardedJedisPool.getResource();
			// The value is read before finally runs, so closing the connection does not affect the
			// returned result.
			return jedis.get(key);
		} catch (Exception e) {
			log.error("redis error!", e);
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}

	public byte[] getBytes(String key) {
		Validate.notNull(shardedJedisPool);
		ShardedJedis jedis = null;
		try {
			jedis = shardedJedisPool.getResource();
			return jedis.get(SafeEncoder.encode(key));
		} catch (Exception e) {
			log.error("redis error!", e);
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}
	
	public void lpush(String key, String value) {
		Validate.notNull(shardedJedisPool);
		ShardedJedis jedis = null;
		try {
			jedis = shardedJedisPool.getResource();
			jedis.lpush(key, value);
		} catch (Exception e) {
			log.error("redis error!", e);
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}
	
	public String rpop(String key) {
		Validate.notNull(shardedJedisPool);
		ShardedJedis jedis = null;
		String value;
		try {
			jedis = shardedJedisPool.getResource();
			value = jedis.rpop(key);
		} catch (Exception e) {
			log.error("redis error!", e);
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
		// The catch always rethrows, so this return is reached only after a successful rpop.
		return value;
	}
	
	public Long llen(String key) {
		Long len;
		Validate.notNull(shardedJedisPool);
		ShardedJedis jedis = null;
		try {
			jedis = shardedJedisPool.getResource();
			len = jedis.llen(key);
		} catch (Exception e) {
			log.error("redis error!", e);
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
		return len;
	}
}
