/*
 * Holds the outcome of one traceroute hop: its number, address, optional hostname, per-probe
 * latencies and a timeout flag. setLatencies also recomputes the average from the positive
 * samples. toString renders a single console-style line from the same fields.
 * TracerouteJsonResult.addHop reads this object through its getters.
 */
package com.valvolia.impl.common.nettrace;

public class TracerouteResult {
    private int hopNumber;
    private String ipAddress;
    private String hostname;
    private double[] latencies;
    private double averageLatency;
    private boolean timeout;

    public TracerouteResult(int hopNumber) {
        this.hopNumber = hopNumber;
        // Three probe slots start at 0.0, and both the average and toString treat any non-positive
        // value as a probe with no reply.
        this.latencies = new double[3];
        this.timeout = false;
    }

    // Getters and Setters
    public int getHopNumber() { return hopNumber; }
    public void setHopNumber(int hopNumber) { this.hopNumber = hopNumber; }

    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

    public double getAverageLatency() { return averageLatency; }
    /**
     * Setting the average directly skips the computation; a later setLatencies call overwrites it.
     */
    public void setAverageLatency(double averageLatency) { this.averageLatency = averageLatency; }

    public double[] getLatencies() { return latencies; }
    public void setLatencies(double[] latencies) {
        this.latencies = latencies;
        // 计算平均延迟
        double sum = 0;
        int count = 0;
        for (double latency : latencies) {
            if (latency > 0) {
                sum += latency;
                count++;
            }
        }
        // For {10, 0, 20}, the sum is 30 over 2 samples, giving 15.0; with no positive sample the
        // average becomes -1 rather than 0.
        this.averageLatency = count > 0 ? sum / count : -1;
    }

    public boolean isTimeout() { return timeout; }
    public void setTimeout(boolean timeout) { this.timeout = timeout; }

    public String getHostname() { return hostname; }
    public void setHostname(String hostname) { this.hostname = hostname; }

    @Override
    public String toString() {
        // A timed-out hop prints only its number and asterisks, whatever address or latencies it
        // holds.
        if (timeout) {
            return String.format("%2d  * * * 请求超时", hopNumber);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%2d  ", hopNumber));

        // 显示主机名和IP
        if (hostname != null && !hostname.equals(ipAddress)) {
            sb.append(String.format("%s (%s)  ", hostname, ipAddress));
        } else {
            // Used when the hostname is missing or equals the IP; a null ipAddress prints as
            // "null".
            sb.append(String.format("%s  ", ipAddress));
        }

        // 显示每次延迟结果
        for (double latency : latencies) {
            if (latency > 0) {
                sb.append(String.format("%.1f ms  ", latency));
            } else {
                sb.append("*  ");
            }
        }

        // 显示平均延迟
        if (averageLatency > 0) {
            sb.append(String.format("[平均: %.1f ms]", averageLatency));
        }

        return sb.toString();
    }
}
