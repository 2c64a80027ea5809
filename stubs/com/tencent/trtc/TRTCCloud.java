// Stand-in for Tencent TRTC (com.tencent.trtc), the voice room service: the served SDK is native
// Android code that cannot load here. Rooms are kept in memory in this process: the one local user
// (sharedInstance) enters and leaves them; users on other devices are put in with putRemoteUser.
// The listener hears, on the main thread, of the users in the room, of their audio and, while volume
// evaluation is on, of their volumes. No sound is captured or played: the local user, while sending
// audio, is reported at volume 0. A speaker's custom messages are kept as the room's other users
// receive them (receivedIn).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCCloud {
    /** onEnterRoom's code for a room or user id that is missing. */
    public static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;

    /** Room id -> the users of other devices in it, with their volumes. */
    private static final Map<String, Map<String, Integer>> rooms = new HashMap<>();
    /** Room id -> the custom messages its other users received, as text. */
    private static final Map<String, List<String>> received = new HashMap<>();
    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private String roomId;
    private String userId;
    private int role;
    private boolean audioStarted;
    private boolean audioMuted;
    private int volumeInterval;

    private final Runnable reportVolumes = new Runnable() {
        @Override
        public void run() {
            if (roomId == null || volumeInterval <= 0) return;
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
            Map<String, Integer> users = new LinkedHashMap<>(rooms.get(roomId));
            if (audioStarted && !audioMuted) users.put(userId, 0);
            int total = 0;
            for (Map.Entry<String, Integer> user : users.entrySet()) {
                TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
                info.userId = user.getKey();
                info.volume = user.getValue();
                volumes.add(info);
                total = Math.max(total, info.volume);
            }
            if (listener != null) listener.onUserVoiceVolume(volumes, total);
            main.postDelayed(this, volumeInterval);
        }
    };

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Enters the room at once; the users already in it are reported as entered, with audio. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (TextUtils.isEmpty(params.strRoomId) || TextUtils.isEmpty(params.userId)) {
            post(l -> l.onEnterRoom(ERR_ENTER_ROOM_PARAM_NULL));
            return;
        }
        // The scene argument is ignored in this stub; the served SDK tunes the room for it (call,
        // live or voice chat room).
        roomId = params.strRoomId;
        userId = params.userId;
        role = params.role;
        audioStarted = false;
        audioMuted = false;
        Map<String, Integer> room = rooms.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
        // Always reports 1 ms here; the served SDK reports how many milliseconds entering the room
        // took.
        post(l -> l.onEnterRoom(1));
        for (String user : room.keySet()) {
            post(l -> {
                l.onRemoteUserEnterRoom(user);
                l.onUserAudioAvailable(user, true);
            });
        }
    }

    public void exitRoom() {
        if (roomId == null) return;
        roomId = null;
        audioStarted = false;
        main.removeCallbacks(reportVolumes);
        post(l -> l.onExitRoom(0));
    }

    /** Starts sending the local user's audio; only a speaker (TRTCRoleAnchor) sends any. */
    public void startLocalAudio() {
        audioStarted = roomId != null && role == TRTCCloudDef.TRTCRoleAnchor;
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    /** Reports the volumes of the room's users every intervalMs; 0 stops the reports. */
    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeInterval = intervalMs;
        main.removeCallbacks(reportVolumes);
        if (intervalMs > 0) main.postDelayed(reportVolumes, intervalMs);
    }

    /**
     * A speaker's message to the room's other users; false when it cannot be sent. As in the served
     * SDK, cmdID is 1 - 10.
     */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        // reliable and ordered are ignored in this stub, and every message is kept once and in
        // order; the served SDK uses them to choose how the message is delivered.
        if (roomId == null || role != TRTCCloudDef.TRTCRoleAnchor || cmdID < 1 || cmdID > 10) return false;
        received.computeIfAbsent(roomId, k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
        return true;
    }

    /** Stand-in only: the custom messages that users of other devices received in roomId. */
    public static List<String> receivedIn(String roomId) {
        return received.getOrDefault(roomId, new ArrayList<>());
    }

    /**
     * Stand-in only: a user of another device is in roomId, speaking at volume (0 - 100). The local
     * user, when in that room, hears of a new user entering with audio.
     */
    public static void putRemoteUser(String roomId, String userId, int volume) {
        Map<String, Integer> room = rooms.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
        boolean entered = room.put(userId, volume) == null;
        if (entered && instance != null && roomId.equals(instance.roomId)) {
            instance.post(l -> {
                l.onRemoteUserEnterRoom(userId);
                l.onUserAudioAvailable(userId, true);
            });
        }
    }

    private void post(Consumer<TRTCCloudListener> event) {
        main.post(() -> {
            if (listener != null) event.accept(listener);
        });
    }
}
