/*
 * Plain enum of row kinds; the constants carry no data or behaviour.
 */
package com.fendavik.hfbussecond.util;

/**
 * 换乘方案步骤列表中各行的类型
 */
public enum itemType {
	nearestcar, currentpositon, walk, startstation, canunfold
}
