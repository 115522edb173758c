/*
 * Static facade that routes string, byte, serialized-object and list operations to either a
 * cluster client or a sharded pool helper, based on the static redisMode field. init or the three
 * setters fill this shared static state, and it must be set before any other call. Every operation
 * branches on redisMode: 0 goes to jedisCluster and any other value goes to shardedRedisHelper.
 * Write methods store the value first and then call expire, so a TTL is applied as a second
 * command. Objects are turned into bytes and back with Java serialization through marshal and
 * unmarshal.
 */
package com.dalnefen.redis;

import com.dalnefen.redis.utils.Validate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import redis.clients.jedis.BinaryJedisCommands;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCommands;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.util.SafeEncoder;

/**
 * @功能：redis取值
 */
public class RedisAgent {
	private final static Logger log = LoggerFactory.getLogger(RedisAgent.class);

	/**
	 * Shared by every caller in the JVM and read only when redisMode is 0.
	 */
	private static BinaryJedisCluster jedisCluster = null;
	/**
	 * Used for every redisMode other than 0, not only 1, because the getters and operations only
	 * test for equality with 0.
	 */
	private static ShardedRedisHelper shardedRedisHelper = null;
	// 0: cluster mode, 1: sharded mode
	private static int redisMode = 0;

	/**
	 * Builds only the client for the chosen mode and leaves the other static field as it was. Mode
	 * 0 uses only clusterNodes and mode 1 uses only shardedNodes, so the other list may be empty
	 * for that mode.
	 */
	public static void init(int redisMode, List<JedisShardInfo> shardedNodes, Set<HostAndPort> clusterNodes, GenericObjectPoolConfig poolConfig) {
		RedisAgent.redisMode = redisMode;
		if (redisMode == 0) {
				jedisCluster = new BinaryJedisCluster(clusterNodes, Protocol.DEFAULT_TIMEOUT, 1000, poolConfig);
		} else if (redisMode == 1) {
			ShardedJedisPool shardedJedisPool = new ShardedJedisPool(poolConfig, shardedNodes);
			shardedRedisHelper = new ShardedRedisHelper();
			shardedRedisHelper.setShardedJedisPool(shardedJedisPool);
		} else {
			throw new IllegalArgumentException("redis mode config error!");
		}
	}

	public static void setJedisCluster(BinaryJedisCluster jedisCluster) {
		RedisAgent.jedisCluster = jedisCluster;
	}

	public static void setShardedRedisHelper(ShardedRedisHelper shardedRedisHelper) {
		RedisAgent.shardedRedisHelper = shardedRedisHelper;
	}

	public static void setRedisMode(int redisMode) {
		RedisAgent.redisMode = redisMode;
	}

	/**
	 * In cluster mode the single shared client is returned and must not be closed. In sharded mode
	 * a ShardedJedis is borrowed from the pool, so the caller must pass it to closeJedis or the
	 * pool keeps it.
	 */
	public static JedisCommands getJedis() {
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			return jedisCluster;
		} else {
			Validate.notNull(shardedRedisHelper);
			ShardedJedisPool pool = shardedRedisHelper.getShardedJedisPool();
			return pool.getResource();
		}
	}

	public static BinaryJedisCommands getBinaryJedis() {
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			return jedisCluster;
		} else {
			Validate.notNull(shardedRedisHelper);
			ShardedJedisPool pool = shardedRedisHelper.getShardedJedisPool();
			return pool.getResource();
		}
	}

	/**
	 * Does nothing in cluster mode, which matches getJedis handing out the shared client there. In
	 * sharded mode, close() on the borrowed ShardedJedis gives it back to its pool, and an
	 * IOException is logged but not rethrown.
	 */
	public static void closeJedis(Object jedis) {
		if (redisMode == 1) {
			//对于分片redis
			Validate.notNull(jedis);
			try {
				if (jedis instanceof Closeable) {
					((Closeable) jedis).close();
				}
			} catch (IOException e) {
				log.error("redis error!", e);
			}
		}
	}

	/**
	 * Uses Java serialization, so value and everything it references must be Serializable.
	 * Otherwise writeObject throws NotSerializableException, an IOException that setObject turns
	 * into a false return.
	 */
	public static byte[] marshal(Object value) throws IOException {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);
		objectOutputStream.writeObject(value);
		return byteOutputStream.toByteArray();
	}

	/**
	 * valueType only fixes T and the cast is unchecked. Bytes that hold another class come back
	 * without error here and fail with ClassCastException where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(byte[] byteCode, Class<T> valueType) throws IOException, ClassNotFoundException {
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteCode);
		ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream);
		return (T) objectInputStream.readObject();
	}

	/**
	 * Seconds of zero or less skip the TTL. For example, setString(key, v) passes -1 and sends no
	 * EXPIRE, while seconds 30 sends EXPIRE key 30.
	 */
	public static void expire(String key, int seconds) {
		Validate.notEmpty(key);
		if (seconds > 0) {
			if (redisMode == 0) {
				Validate.notNull(jedisCluster);
				jedisCluster.expire(key, seconds);
			} else {
				Validate.notNull(shardedRedisHelper);
				shardedRedisHelper.expire(key, seconds);
			}
		}
	}

	public static void setString(String key, String value) {
		setString(key, value, -1);
	}

	/**
	 * The store and the expire are two separate commands, so for a moment the key exists without
	 * its TTL.
	 */
	public static void setString(String key, String value, int seconds) {
		Validate.notEmpty(key);
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			jedisCluster.set(key, value);
		} else {
			Validate.notNull(shardedRedisHelper);
			shardedRedisHelper.setString(key, value);
		}
		expire(key, seconds);
	}

	public static void setObject(String key, Object value) {
		setObject(key, value, -1);
	}

	/**
	 * Returns false only for an IOException. Runtime Redis errors from setBytes are not caught and
	 * reach the caller.
	 */
	public static boolean setObject(String key, Object value, int seconds) {
		Validate.notEmpty(key);
		Validate.notNull(value);
		try {
			setBytes(key, marshal(value), seconds);
			return true;
		} catch (IOException e) {
			log.error("redis error!", e);
			return false;
		}
	}

	/**
	 * The key is encoded with SafeEncoder's UTF-8 bytes, so setString and setBytes on the same
	 * name address the same Redis key. Unlike the string methods, this method does not check key
	 * for emptiness.
	 */
	public static void setBytes(String key, byte[] value, int seconds) throws IOException {
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			jedisCluster.set(SafeEncoder.encode(key), value);
		} else {
			Validate.notNull(shardedRedisHelper);
			shardedRedisHelper.setBytes(key, value);
		}
		expire(key, seconds);
	}

	public static String getString(String key) {
		Validate.notEmpty(key);
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			return jedisCluster.get(key);
		} else {
			Validate.notNull(shardedRedisHelper);
			return shardedRedisHelper.getString(key);
		}
	}

	/**
	 * A missing key (null) or an empty value returns null without trying to deserialize.
	 */
	public static <T> T getObject(String key, Class<T> clazz) throws ClassNotFoundException, IOException {
		Validate.notEmpty(key);
		Validate.notNull(clazz);
		byte[] bytes = getBytes(key);
		T result = null;
		if (bytes != null && bytes.length > 0) {
			result = unmarshal(bytes, clazz);
		}
		return result;
	}

	public static byte[] getBytes(String key) {
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			return jedisCluster.get(SafeEncoder.encode(key));
		} else {
			Validate.notNull(shardedRedisHelper);
			return shardedRedisHelper.getBytes(key);
		}
	}
	
	/**
	 * Pushes at the head, and lrpop takes from the tail, so the list works as a FIFO queue. Each
	 * push with positive seconds resets the TTL of the whole list.
	 */
	public static void lpuah(String key, String value, int seconds){
		Validate.notEmpty(key);
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			jedisCluster.lpush(key,value);
		} else {
			Validate.notNull(shardedRedisHelper);
			shardedRedisHelper.lpush(key,value);
		}
		expire(key, seconds);
	}
	
	/**
	 * Redis answers nil for an empty or absent list, which comes back as null.
	 */
	public static String lrpop(String key){
		Validate.notEmpty(key);
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			return jedisCluster.rpop(key);
		} else {
			Validate.notNull(shardedRedisHelper);
			return shardedRedisHelper.rpop(key);
		}
	}
	
	public static Long llen(String key){
		Validate.notEmpty(key);
		Long len;
		if (redisMode == 0) {
			Validate.notNull(jedisCluster);
			len = jedisCluster.llen(key);
		} else {
			Validate.notNull(shardedRedisHelper);
			len = shardedRedisHelper.llen(key);
		}
		return len;
	}
	
	/**
	 * Manual check that pushes key0 through key9 onto the list "key" with no TTL and prints the
	 * length after each push, so a list that starts absent prints 1 through 10, then the elapsed
	 * milliseconds. The context is created only for its side effects, and the static client fields
	 * must be populated before lpuah runs.
	 */
	public static void main(String[] args) {
		new ClassPathXmlApplicationContext("spring/spring-redis.xml");
		long starttime = System.currentTimeMillis();
		for (int i = 0; i < 10; i++) {
			String value = "key"+i;
			lpuah("key",value, -1);
			System.out.println(llen("key"));
		}
		
		long endtime = System.currentTimeMillis();
		System.out.println("time:"+(endtime-starttime));
	}

}
