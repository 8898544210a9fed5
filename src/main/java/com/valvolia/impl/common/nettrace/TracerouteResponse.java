/*
 * Wraps results in a code/msg/data envelope. success copies a TracerouteJsonResult into
 * ResponseData with code 0 and message "success". error carries a caller-chosen code and message
 * with no data.
 */
package com.valvolia.impl.common.nettrace;

import java.util.List;

public class TracerouteResponse {
    public int code;
    public String msg;
    public ResponseData data;

    public static class ResponseData {
        public String host;
        public String resolved_address;
        public String total_hops;
        public List<TracerouteJsonResult.HopResult> hops;

        public ResponseData(String host, String resolvedAddress, String totalHops, List<TracerouteJsonResult.HopResult> hops) {
            this.host = host;
            this.resolved_address = resolvedAddress;
            this.total_hops = totalHops;
            this.hops = hops;
        }
    }

    public TracerouteResponse(int code, String msg, ResponseData data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * The hop list is passed by reference, not copied, so hops added to the result afterwards also
     * show up in this response.
     */
    public static TracerouteResponse success(TracerouteJsonResult result) {
        ResponseData data = new ResponseData(
                result.url,
                result.resolved_address,
                result.total_hops,
                result.hops
        );
        return new TracerouteResponse(0, "success", data);
    }

    public static TracerouteResponse error(int code, String msg) {
        // Data is null on errors, so readers must check code before using data.
        return new TracerouteResponse(code, msg, null);
    }
}
