package com.dalnefen.redis.utils;

/**
 * @功能：参数校验, notNull / notEmpty 由 commons-lang 的 Validate 提供
 */
public class Validate extends org.apache.commons.lang.Validate {
}
