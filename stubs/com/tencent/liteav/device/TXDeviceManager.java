// Stand-in for the LiteAV SDK's camera controls: it keeps the state it is given.
package com.tencent.liteav.device;

public class TXDeviceManager {
    public boolean autoFocus;
    public boolean torch;
    public boolean frontCamera = true;

    public void enableCameraAutoFocus(boolean enable) {
        autoFocus = enable;
    }

    public void switchCamera(boolean front) {
        frontCamera = front;
    }

    public void enableCameraTorch(boolean enable) {
        torch = enable;
    }
}
