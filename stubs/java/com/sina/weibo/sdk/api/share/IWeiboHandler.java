// Stand-in for the Weibo SDK's IWeiboHandler (not served): the type whose Response the share page
// implements.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
