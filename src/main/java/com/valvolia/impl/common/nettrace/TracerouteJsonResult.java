/*
 * Holds traceroute output in a JSON-friendly form: snake_case public fields that mirror the
 * response layout. The constructor fixes the target and resolved address. Each addHop call turns
 * one TracerouteResult into a HopResult and appends it in call order. setTotalHops stores the
 * count as text. TracerouteResponse.success later reads these fields directly.
 */
package com.valvolia.impl.common.nettrace;

import java.util.ArrayList;
import java.util.List;

public class TracerouteJsonResult {
    public String url;
    public String resolved_address;
    /**
     * Stays null until setTotalHops is called; the count is kept as a String rather than a number.
     */
    public String total_hops;
    public List<HopResult> hops;

    public static class HopResult {
        public int hop_number;
        public String address;
        public int round_trip_time;
        public boolean is_timeout;
        public List<Integer> round_trip_times;

        public HopResult(int hopNumber, String address, int roundTripTime, boolean isTimeout, List<Integer> roundTripTimes) {
            this.hop_number = hopNumber;
            // Null inputs become an empty string and an empty list, so a serialized hop never
            // carries null for these two fields.
            this.address = address != null ? address : "";
            this.round_trip_time = roundTripTime;
            this.is_timeout = isTimeout;
            this.round_trip_times = roundTripTimes != null ? roundTripTimes : new ArrayList<Integer>();
        }
    }

    public TracerouteJsonResult(String url, String resolvedAddress) {
        this.url = url;
        this.resolved_address = resolvedAddress;
        this.hops = new ArrayList<HopResult>();
    }

    public void addHop(TracerouteResult result) {
        List<Integer> roundTripTimes = new ArrayList<Integer>();

        // Only positive probe times are kept, each rounded to whole milliseconds: latencies {12.4,
        // 0, 15.6} give [12, 16], and their average 14.0 gives round_trip_time 14.
        if (result.getLatencies() != null) {
            for (double d : result.getLatencies()) {
                if (d > 0) {
                    roundTripTimes.add((int)Math.round(d));
                }
            }
        }

        // A non-positive average, including the -1 that TracerouteResult stores when no probe
        // answered, is reported as 0.
        int averageLatency = result.getAverageLatency() > 0 ? (int)Math.round(result.getAverageLatency()) : 0;

        String address = result.getIpAddress();
        // A timed-out hop with no address is shown as "*"; a timed-out hop that does have an
        // address keeps it.
        if (result.isTimeout() && (address == null || address.isEmpty())) {
            address = "*";
        }

        HopResult hop = new HopResult(
                result.getHopNumber(),
                address,
                averageLatency,
                result.isTimeout(),
                roundTripTimes
        );
        hops.add(hop);
    }

    public void setTotalHops(int totalHops) {
        this.total_hops = String.valueOf(totalHops);
    }
}
