// Stand-in for Tencent TRTC (com.tencent.trtc; see TRTCCloud): the constants and types the voice room uses.
package com.tencent.trtc;

public class TRTCCloudDef {
    /** A speaker: may send audio and custom messages. */
    public static final int TRTCRoleAnchor = 20;
    /** A listener: hears the room only. */
    public static final int TRTCRoleAudience = 21;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int role;
        public String strRoomId;
    }

    /** The network quality of one user; the voice room does not read it. */
    public static class TRTCQuality {
    }

    /** The volume (0 - 100) of one user in the room. */
    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
