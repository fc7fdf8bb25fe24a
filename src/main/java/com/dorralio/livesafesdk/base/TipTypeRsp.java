package com.dorralio.livesafesdk.base;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.tip.TipType;

import java.util.List;

/**
 * The tip type list, {"eventTypes": [...]}, from the server or the bundled tip_types.json.
 */
final class TipTypeRsp {
    @SerializedName("eventTypes")
    List<TipType> tipTypes;
}
