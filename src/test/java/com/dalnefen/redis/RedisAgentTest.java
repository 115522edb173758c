/*
 * Each test runs once per mode, after init points RedisAgent at two sharded nodes and a three-node
 * cluster through a pool of one connection. Every test instance writes under its own random key,
 * so earlier runs and the other mode leave nothing in its reads or counts.
 */
package com.dalnefen.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.dalnefen.redis.utils.ClusterRedisNodes;
import com.dalnefen.redis.utils.ShardedRedisNodes;

import redis.clients.jedis.BinaryJedisCommands;
import redis.clients.jedis.JedisCommands;

/** Each job of RedisAgent in cluster mode (0) and sharded mode (1), against the nodes of scripts/start-redis.sh. */
@RunWith(Parameterized.class)
public class RedisAgentTest {

	@Parameters(name = "mode {0}")
	public static Iterable<Integer> modes() {
		return Arrays.asList(0, 1);
	}

	private final int mode;
	private final String key = "test:" + UUID.randomUUID();

	public RedisAgentTest(int mode) {
		this.mode = mode;
	}

	@Before
	public void init() {
		// one connection per pool: a sharded client that is not handed back blocks the next one
		GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
		poolConfig.setMaxTotal(1);
		// With only one connection, the one-second wait turns a client that is never handed back
		// into a quick failure instead of a hang.
		poolConfig.setMaxWaitMillis(1000);
		// Sharded nodes are written host:name:port:weight and cluster nodes host:port, with ';'
		// between nodes.
		RedisAgent.init(mode, new ShardedRedisNodes("127.0.0.1:sharded1:6380:1;127.0.0.1:sharded2:6381:1"),
				new HashSet<>(new ClusterRedisNodes("127.0.0.1:7000;127.0.0.1:7001;127.0.0.1:7002")), poolConfig);
	}

	private long ttl(String key) {
		JedisCommands jedis = RedisAgent.getJedis();
		try {
			return jedis.ttl(key);
		} finally {
			// Handing the client back in finally keeps a failed ttl call from holding the pool's
			// only connection.
			RedisAgent.closeJedis(jedis);
		}
	}

	@Test
	public void strings() {
		RedisAgent.setString(key, "value", 100);
		assertEquals("value", RedisAgent.getString(key));
		// An expiry of 100 leaves a TTL from 1 to 100 seconds; -1 then rewrites the key with no
		// expiry, which ttl reports as -1.
		assertTrue(ttl(key) > 0 && ttl(key) <= 100);
		RedisAgent.setString(key, "other", -1);
		assertEquals("other", RedisAgent.getString(key));
		assertEquals(-1, ttl(key));
	}

	@Test
	public void objects() throws Exception {
		ArrayList<String> value = new ArrayList<>(Arrays.asList("a", "b"));
		RedisAgent.setObject(key, value);
		assertEquals(value, RedisAgent.getObject(key, ArrayList.class));
		assertNull(RedisAgent.getObject(key + ":missing", ArrayList.class));
	}

	@Test
	public void bytes() throws Exception {
		byte[] value = { 0, -1, 7 };
		RedisAgent.setBytes(key, value, -1);
		assertArrayEquals(value, RedisAgent.getBytes(key));
	}

	@Test
	public void listQueue() {
		for (String value : Arrays.asList("a", "b", "c")) {
			RedisAgent.lpuah(key, value, -1);
		}
		assertEquals(Long.valueOf(3), RedisAgent.llen(key));
		// Items come out at the end opposite the push, so after pushing a, b, c the pops return a
		// then b and leave 1.
		assertEquals("a", RedisAgent.lrpop(key));
		assertEquals("b", RedisAgent.lrpop(key));
		assertEquals(Long.valueOf(1), RedisAgent.llen(key));
	}

	@Test
	public void rawClients() {
		JedisCommands jedis = RedisAgent.getJedis();
		jedis.set(key, "raw");
		// The string client goes back first because the pool holds one connection at a time.
		RedisAgent.closeJedis(jedis);
		BinaryJedisCommands binaryJedis = RedisAgent.getBinaryJedis();
		assertEquals("raw", new String(binaryJedis.get(key.getBytes())));
		RedisAgent.closeJedis(binaryJedis);
	}
}
