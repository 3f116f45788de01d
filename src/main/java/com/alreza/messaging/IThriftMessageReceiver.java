/*
 * Callback for messages of the type a receiver was registered under with Messenger.
 */
package com.alreza.messaging;

import com.alreza.ISThriftParams;

public interface IThriftMessageReceiver {
    void onReceive(ISThriftParams iSThriftParams);
}
