/*
 * Gathers the Bluetooth UUIDs of the GATT services, characteristics and descriptor used, parsing
 * the exported ones once when the class loads.
 */
package com.garlelio.test;

import java.util.UUID;

public class ToshibaBleServiceUuid {

    /**
     * These initializers name constants declared further down. Qualifying them with the class name
     * allows the forward reference, and as compile-time constant Strings their values are already
     * available.
     */
    public static final UUID ScatterNetServiceUuid = UUID.fromString(ToshibaBleServiceUuid.sScatterNetServiceUuid);
    public static final UUID ScatterNetGattCharUuid = UUID.fromString(ToshibaBleServiceUuid.sScatterNetGattCharUuid);
    /**
     * Its string is the standard Client Characteristic Configuration descriptor, which is written
     * to turn on notifications.
     */
    public static final UUID ScatterNetGattCharConfigUuid = UUID.fromString(ToshibaBleServiceUuid.sScatterNetGattCharConfigUuid);

    // GAP Gatt Service
    private static final String sGapServiceUuid = "00001800-0000-1000-8000-00805f9b34fb";
    /**
     * Strings of the form 0000xxxx-0000-1000-8000-00805f9b34fb are built on the Bluetooth base
     * UUID.
     */
    public static final UUID GapServiceUuid = UUID.fromString(sGapServiceUuid);

    // Battery Service
    private static final String sBatteryServiceUuid = "0000180f-0000-1000-8000-00805f9b34fb";

    // ScatterNet Service
    private static final String sScatterNetServiceUuid = "00003900-842f-544f-5348-494241030001";

    private static final String sUuid4 = "53616d70-6c65-4170-7044-656d6f010000";

    // GAP Gatt Char
    private static final String sGapGattCharUuid = "00002a00-0000-1000-8000-00805f9b34fb";

    // Battery Gatt Char
    private static final String sBatteryGattCharUuid = "00002a19-0000-1000-8000-00805f9b34fb";

    // ScatterNet Gatt Char
    private static final String sScatterNetGattCharUuid = "00003900-842f-544f-5348-494241030101";

    private static final String sGattCharUuid4 = "53616d70-6c65-4170-7044-656d6f010001";

    // ScatterNet Gatt Char Config
    private static final String sScatterNetGattCharConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";

}
