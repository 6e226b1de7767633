// Stand-in for the AMap search SDK's checked error. The stand-in searches answer from a local
// table and don't fail, so nothing throws it.
package com.amap.api.search.core;

public class AMapException extends Exception {
	public String getErrorMessage() {
		return getMessage();
	}
}
