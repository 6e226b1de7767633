/*
 * Selects which database file a DalBase subclass opens.
 */
package com.fendavik.hfbussecond.sqlite;

/**
 * 数据库类型 .
 */
public enum dbEnum {
	BUSINESS, DICTIONARY
}
