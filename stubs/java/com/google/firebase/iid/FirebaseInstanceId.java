// Stand-in for Firebase's FirebaseInstanceId: the id and the messaging token that starts with it are
// made on the device (random UUIDs, the same for the whole process), and the task hands both to its
// success listeners.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString();
    private final String token = id + ":" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        // Firebase's getInstance throws IllegalStateException before the default FirebaseApp is
        // initialized; this stub needs no app.
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(id, token));
    }
}
