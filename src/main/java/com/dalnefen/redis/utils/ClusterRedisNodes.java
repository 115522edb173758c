/*
 * Parses a semicolon-separated list of host:port pairs into HostAndPort entries held in the list
 * itself, in input order.
 */
package com.dalnefen.redis.utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.HostAndPort;

public class ClusterRedisNodes extends ArrayList<HostAndPort>{

	private static final long serialVersionUID = -4881877942811385862L;

	/**
	 * @参数：
	 * 		1.pattern：redis节点的配置字符串,eg:203.0.113.1:7000;203.0.113.1:7001;203.0.113.1:7002
	 */
	public ClusterRedisNodes(String pattern) {
		Validate.notEmpty(pattern);
		HostAndPort hostinfo = null;
		// StringUtils.split drops empty tokens, so a trailing or doubled ';' adds no entry. Each
		// remaining piece must split into exactly two parts, for example "h:7000" gives host h and
		// port 7000.
		String[] servers = StringUtils.split(pattern, ";");
		for (String server : servers) {
			String[] infos = StringUtils.split(server, ":");
			if (infos.length != 2) {
				throw new IllegalArgumentException("redis nodes config error!");
			}
			String host = infos[0];
			// A non-numeric port throws NumberFormatException.
			int port = Integer.parseInt(infos[1]);
			hostinfo = new HostAndPort(host, port);
			this.add(hostinfo);
		}
	}

}
