// Stand-in for the Baidu search SDK's SearchResult (not served): a search answer's error state.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error = ERRORNO.NO_ERROR;

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}
}
