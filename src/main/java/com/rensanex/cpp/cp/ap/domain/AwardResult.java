/*
 * Wraps a list of Award that stays null unless set reflectively.
 */
package com.rensanex.cpp.cp.ap.domain;

import java.util.List;

/**
 * 奖品列表。
 */
public class AwardResult {
	private List<Award> awardList;

	public List<Award> getAwardList() {
		return awardList;
	}
}
