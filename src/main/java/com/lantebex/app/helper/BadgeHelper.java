/*
 * Keeps one process-wide map from card id to that card's latest unread-count response, created
 * lazily by the synchronized getter. Entries are replaced per card and removed singly or all at
 * once.
 */
package com.lantebex.app.helper;

import com.lantebex.app.entity.CheckMsgResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 各会员卡的未读消息数（内存中）
 */
public class BadgeHelper {
	private static BadgeHelper badgeHelper;
	/**
	 * A plain HashMap: only getBadgeHelper is synchronized, and getBadgeMap hands this live map to
	 * callers.
	 */
	private Map<String, CheckMsgResp> badgeMap = new HashMap<String, CheckMsgResp>();

	private BadgeHelper() {
	}

	public static synchronized BadgeHelper getBadgeHelper() {
		if (badgeHelper == null) {
			badgeHelper = new BadgeHelper();
		}
		return badgeHelper;
	}

	/** 没有记录时返回 null */
	public CheckMsgResp getBadge(String cardid) {
		return badgeMap.get(cardid);
	}

	public void updateBadge(String cardid, CheckMsgResp checkMsgResp) {
		badgeMap.put(cardid, checkMsgResp);
	}

	public void clearBadge(String cardid) {
		badgeMap.remove(cardid);
	}

	public void clearBadge() {
		badgeMap.clear();
	}

	public Map<String, CheckMsgResp> getBadgeMap() {
		return badgeMap;
	}
}
