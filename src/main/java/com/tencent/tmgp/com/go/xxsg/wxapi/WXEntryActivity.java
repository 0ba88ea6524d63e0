/*
 * Reuses the YSDK WeChat entry activity unchanged under this package's wxapi path.
 */
package com.tencent.tmgp.com.go.xxsg.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

}
