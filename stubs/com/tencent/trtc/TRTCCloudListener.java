// Stand-in for Tencent TRTC (com.tencent.trtc; see TRTCCloud): the room's events, on the main thread.
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {
    /** result > 0: the room was entered (milliseconds it took); < 0: an error code. */
    public void onEnterRoom(long result) {}

    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    public void onExitRoom(int reason) {}

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {}

    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {}

    public void onRemoteUserEnterRoom(String userId) {}

    public void onRemoteUserLeaveRoom(String userId, int reason) {}

    public void onSetMixTranscodingConfig(int err, String errMsg) {}

    public void onUserAudioAvailable(String userId, boolean available) {}

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {}
}
