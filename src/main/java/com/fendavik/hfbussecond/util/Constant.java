/*
 * Holds the reminder being edited and the reminder list in static fields shared by all screens
 * until the process ends.
 */
package com.fendavik.hfbussecond.util;

import com.fendavik.hfbussecond.commonclass.Arrivalreminding;

import java.util.ArrayList;
import java.util.List;

/**
 * 到站提醒的当前项和本次运行中设置的提醒
 */
public class Constant {
	public static Arrivalreminding arrivalremind = new Arrivalreminding();
	public static List<Arrivalreminding> arrivalremindlist = new ArrayList<Arrivalreminding>();
}
