/* Stand-in for the Baidu Map SDK's GeoCodeResult: the answer to an address lookup,
 * which the app never asks for (it only appears in OnGetGeoCoderResultListener). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
