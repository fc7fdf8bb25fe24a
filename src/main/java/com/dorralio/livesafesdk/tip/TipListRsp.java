package com.dorralio.livesafesdk.tip;

import java.util.List;

/**
 * The server's answer to a tip list request: {"events": [...]}.
 */
public final class TipListRsp {
    private List<Tip> events;

    public List<Tip> getTips() {
        return events;
    }
}
