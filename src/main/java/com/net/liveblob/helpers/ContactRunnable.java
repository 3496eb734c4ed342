/*
 * Runnable that calls submitMessage on the Contact it was built with, so the call can be posted or
 * run later.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Contact;

public final class ContactRunnable implements Runnable {
    private final Contact contact;

    public ContactRunnable(Contact contact) {
        this.contact = contact;
    }

    @Override
    public final void run() {
        contact.submitMessage();
    }
}
