/* Stand-in for the Baidu Map SDK's SearchResult: the outcome code shared by the
 * search results. */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error;
}
