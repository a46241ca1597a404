// Stand-in for the LiteAV SDK's pusher implementation; the behaviour lives in the V2TXLivePusher stand-in.
package com.tencent.live2.impl;

import android.content.Context;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;

public class V2TXLivePusherImpl extends V2TXLivePusher {
    public final V2TXLiveDef.V2TXLiveMode mode;

    public V2TXLivePusherImpl(Context context, V2TXLiveDef.V2TXLiveMode liveMode) {
        mode = liveMode;
    }
}
