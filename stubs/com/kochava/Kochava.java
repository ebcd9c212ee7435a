// Stand-in for the Kochava analytics SDK's event log: records and prints each event.
package com.kochava;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Kochava {
    /** Events sent, as "name values". */
    public static final List<String> events = new ArrayList<>();

    public static void sendEvent(String name, Map<String, Object> values) {
        String event = name + " " + values;
        events.add(event);
        System.out.println("[Kochava] event " + event);
    }
}
