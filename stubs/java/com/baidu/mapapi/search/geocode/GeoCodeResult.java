// Stand-in for the Baidu search SDK's GeoCodeResult (not served). The stand-in only reverse-geocodes,
// so this answer type is never produced.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
