/*
 * Handler callback that passes each message to Settings.ConsentListener.refreshConsentStatus,
 * whose boolean return tells the Handler whether the message was fully handled.
 */
package com.net.liveblob.helpers;

import android.os.Handler;
import android.os.Message;

import com.net.liveblob.activity.Settings;

public final class SettingsMessageHandler implements Handler.Callback {

    private final Settings.ConsentListener handler;

    public SettingsMessageHandler(Settings.ConsentListener handler) {
        this.handler = handler;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return handler.refreshConsentStatus(message);
    }
}
