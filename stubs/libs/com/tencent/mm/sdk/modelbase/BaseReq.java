// Stand-in for the WeChat SDK's BaseReq: the type of every request handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
