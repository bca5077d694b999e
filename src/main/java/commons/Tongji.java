/*
 * Sends named custom events to the Umeng analytics SDK. Each static method passes its Context and
 * one fixed event ID string to MobclickAgent.onEvent, and that string equals the method's own
 * name. No state is kept between calls, and no call order is needed, so a caller records an event
 * just by calling the matching method. The IDs fall into groups by prefix (kj, lb, xq, yy, jj, hd)
 * plus the unsegmented AppStart and AppCrash.
 */
package commons;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Every member is static, and no call filters, batches or deduplicates anything, so each call
 * hands exactly one event to MobclickAgent.
 */
public class Tongji {

	/*
	 * 
	 * 友盟统计工具类
	 */
	public static void kj_01_01_01_1(Context pContext) {
		// The string literal, not the method name, is the ID Umeng records. Renaming a method
		// leaves the reported event unchanged, so the two must be edited together to stay matched.
		MobclickAgent.onEvent(pContext, "kj_01_01_01_1");
	}

	public static void kj_01_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "kj_01_01_02_1");
	}

	public static void kj_01_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "kj_01_01_03_1");
	}

	public static void kj_01_01_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "kj_01_01_04_1");
	}

	/**
	 * The lb group has four events, numbered 01 to 04 in the fourth segment of the ID.
	 */
	public static void lb_01_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lb_01_01_01_1");
	}

	public static void lb_01_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lb_01_01_02_1");
	}

	public static void lb_01_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lb_01_01_03_1");
	}

	public static void lb_01_01_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "lb_01_01_04_1");
	}

	/**
	 * The xq IDs vary in the second segment (01 to 03), and each of those has three events
	 * numbered in the fourth segment.
	 */
	public static void xq_01_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_01_01_01_1");
	}

	public static void xq_01_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_01_01_02_1");
	}

	public static void xq_01_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_01_01_03_1");
	}

	public static void xq_02_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_02_01_01_1");
	}

	public static void xq_02_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_02_01_02_1");
	}

	public static void xq_02_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_02_01_03_1");
	}

	public static void xq_03_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_03_01_01_1");
	}

	public static void xq_03_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_03_01_02_1");
	}

	public static void xq_03_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "xq_03_01_03_1");
	}

	/**
	 * The yy group is the largest here, with its second segment running from 01 to 07.
	 */
	public static void yy_01_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_01_01_01_1");
	}

	public static void yy_01_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_01_01_02_1");
	}

	public static void yy_02_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_01_01_1");
	}

	public static void yy_02_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_01_02_1");
	}

	/**
	 * The _2 suffix makes an event ID separate from yy_02_01_02_1 above. Umeng counts the two
	 * apart, so a caller has to pick the variant it means.
	 */
	public static void yy_02_01_02_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_01_02_2");
	}

	public static void yy_02_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_01_03_1");
	}

	public static void yy_02_01_03_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_01_03_2");
	}

	public static void yy_02_01_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_01_04_1");
	}

	public static void yy_02_01_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_01_04_2");
	}

	/**
	 * The yy_02_02 events have only the _1 form, unlike the _1/_2 pairs in yy_02_01 just above.
	 */
	public static void yy_02_02_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_02_01_1");
	}

	public static void yy_02_02_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_02_02_1");
	}

	public static void yy_02_02_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_02_03_1");
	}

	/**
	 * yy_02_03 runs from 01 to 05 in its fourth segment, the longest run in the yy group.
	 */
	public static void yy_02_03_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_03_01_1");
	}

	public static void yy_02_03_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_03_02_1");
	}

	public static void yy_02_03_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_03_03_1");
	}

	public static void yy_02_03_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_03_04_1");
	}

	public static void yy_02_03_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_02_03_05_1");
	}

	public static void yy_03_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_03_01_01_1");
	}

	public static void yy_03_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_03_01_02_1");
	}

	public static void yy_03_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_03_01_03_1");
	}

	public static void yy_04_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_04_01_01_1");
	}

	public static void yy_04_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_04_01_02_1");
	}

	public static void yy_05_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_05_01_01_1");
	}

	public static void yy_05_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_05_01_02_1");
	}

	public static void yy_06_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_06_01_01_1");
	}

	public static void yy_06_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_06_01_02_1");
	}

	public static void yy_07_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_07_01_01_1");
	}

	public static void yy_07_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "yy_07_01_02_1");
	}

	/**
	 * In the jj_01_01 events, the fourth segment runs 01 to 06. Positions 02 to 05 come as _1/_2
	 * pairs, while 01 and 06 have only _1.
	 */
	public static void jj_01_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_01_1");
	}

	public static void jj_01_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_02_1");
	}

	public static void jj_01_01_02_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_02_2");
	}

	public static void jj_01_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_03_1");
	}

	public static void jj_01_01_03_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_03_2");
	}

	public static void jj_01_01_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_04_1");
	}

	public static void jj_01_01_04_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_04_2");
	}

	public static void jj_01_01_05_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_05_1");
	}

	public static void jj_01_01_05_2(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_05_2");
	}

	public static void jj_01_01_06_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_01_06_1");
	}

	/**
	 * jj_01_02 differs from jj_01_01 in its third segment and has four single events.
	 */
	public static void jj_01_02_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_02_01_1");
	}

	public static void jj_01_02_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_02_02_1");
	}

	public static void jj_01_02_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_02_03_1");
	}

	public static void jj_01_02_04_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_01_02_04_1");
	}

	public static void jj_02_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_02_01_01_1");
	}

	public static void jj_02_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_02_01_02_1");
	}

	public static void jj_03_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_03_01_01_1");
	}

	public static void jj_03_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_03_01_02_1");
	}

	public static void jj_03_01_03_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_03_01_03_1");
	}

	public static void jj_04_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_04_01_01_1");
	}

	public static void jj_04_01_02_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "jj_04_01_02_1");
	}

	/**
	 * hd has a single event in this class.
	 */
	public static void hd_01_01_01_1(Context pContext) {
		MobclickAgent.onEvent(pContext, "hd_01_01_01_1");
	}

	/**
	 * AppStart and AppCrash do not follow the segmented pattern, and their IDs are plain words.
	 * Nothing here decides when they fire, so callers must call them at the matching moment.
	 */
	public static void AppStart(Context pContext) {
		MobclickAgent.onEvent(pContext, "AppStart");
	}

	/**
	 * Like the others, this only records an event under this ID and does not catch or handle any
	 * exception itself.
	 */
	public static void AppCrash(Context pContext) {
		MobclickAgent.onEvent(pContext, "AppCrash");
	}

}
