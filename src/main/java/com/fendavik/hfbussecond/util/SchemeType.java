/*
 * Three ranking orders for transfer plans, named by short codes.
 */
package com.fendavik.hfbussecond.util;

/**
 * 换乘方案类型：较快捷、少换乘、少步行
 */
public enum SchemeType {
	ZKDD, ZSHC, ZSBX
}
