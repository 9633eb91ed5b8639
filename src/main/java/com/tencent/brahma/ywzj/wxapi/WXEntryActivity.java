/*
 * Adds nothing of its own; all behaviour comes from BaseWXEntryActivity.
 */
package com.tencent.brahma.ywzj.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
