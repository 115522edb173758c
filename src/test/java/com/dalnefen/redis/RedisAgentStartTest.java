/*
 * Runs the program's entry point twice against the same server and checks that bad settings fail
 * at once.
 */
package com.dalnefen.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import com.dalnefen.redis.utils.ClusterRedisNodes;
import com.dalnefen.redis.utils.ShardedRedisNodes;

/** The program's start through spring/spring-redis.xml, and the config errors that RedisAgent rejects. */
public class RedisAgentStartTest {

	@Test
	public void mainPushesTenItems() {
		// The first run makes the count independent of earlier runs, so the second run must grow
		// the list under "key" by exactly 10.
		RedisAgent.main(new String[0]);
		long before = RedisAgent.llen("key");
		RedisAgent.main(new String[0]);
		assertEquals(before + 10, (long) RedisAgent.llen("key"));
	}

	@Test
	public void configErrors() {
		// Each call breaks one rule and must throw IllegalArgumentException: mode 2 with null
		// settings, an empty key, a cluster node with a third field, and a sharded node without
		// its name and weight.
		assertThrows(IllegalArgumentException.class, () -> RedisAgent.init(2, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> RedisAgent.setString("", "value"));
		assertThrows(IllegalArgumentException.class, () -> new ClusterRedisNodes("127.0.0.1:7000:1"));
		assertThrows(IllegalArgumentException.class, () -> new ShardedRedisNodes("127.0.0.1:6380"));
	}
}
