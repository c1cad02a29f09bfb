/*
 * EventBus message carrying a SyncState, which AutoSyncFragment handles on the main thread.
 */
package com.talterio.thlogger.event;

import com.talterio.thlogger.entity.SyncState;

public class SyncStateEvent {
    private SyncState state;

    public SyncStateEvent(SyncState state) {
        this.state = state;
    }

    public SyncState getState() {
        return state;
    }
}
