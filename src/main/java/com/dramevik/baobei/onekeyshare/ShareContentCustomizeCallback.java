/*
 * Callback to adjust the share parameters for a platform before sharing.
 */
package com.dramevik.baobei.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 该接口用于定制化平台的分享内容
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
