/*
 * Wraps a list of Tops, null unless set reflectively.
 */
package com.rensanex.cpp.cp.ap.domain;

import java.util.List;

/**
 * 排行榜列表。
 */
public class TopsResult {
	private List<Tops> topssList;

	public List<Tops> getTopssList() {
		return topssList;
	}
}
