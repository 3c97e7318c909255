// Stand-in for the WeChat SDK's BaseResp: the answer WeChat hands back (errCode 0 = ok, -2 = user
// cancelled; getType() 1 = sign-in, 5 = pay).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
