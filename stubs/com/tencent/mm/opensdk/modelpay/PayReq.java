/*
 * Stand-in for the WeChat SDK, a billing service that can't be had here: a payment request.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
}
