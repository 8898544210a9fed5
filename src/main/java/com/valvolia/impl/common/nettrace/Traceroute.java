package com.valvolia.impl.common.nettrace;

import com.hl.base.utils.HLLog;
import com.hl.base.utils.ThreadUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traceroute through the system ping: an app has no raw sockets, so each hop is probed with an
 * echo request whose TTL grows by one, and the router that drops it answers "Time to live
 * exceeded". Runs off the UI thread; results arrive on that background thread.
 */
public class Traceroute {

    private static final String TAG = "Traceroute";
    private static final int MAX_HOPS = 30;
    private static final int PROBES_PER_HOP = 3;
    /** Seconds ping waits for a reply. */
    private static final int PROBE_WAIT_SECONDS = 1;
    private static final int ERROR_CODE = 1;

    /** "from 10.0.0.1" in a reply or an ICMP error line; the address may end with ':'. */
    private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+([0-9a-f.:]+)");
    private static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+)\\s*ms");

    private static final Traceroute instance = new Traceroute();

    public interface TRCallback {
        void onHopResult(TracerouteResult result);

        void onCompleted(TracerouteResponse response);

        void onError(TracerouteResponse response);
    }

    private Traceroute() {
    }

    public static Traceroute getInstance() {
        return instance;
    }

    public void start(final String host, final TRCallback callback) {
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run() {
                trace(host, callback);
            }
        });
    }

    private void trace(String host, TRCallback callback) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            HLLog.e(TAG, "resolve " + host + " failed: " + e.getMessage());
            callback.onError(TracerouteResponse.error(ERROR_CODE, "unknown host: " + host));
            return;
        }
        String target = address.getHostAddress();
        boolean ipv6 = address instanceof Inet6Address;
        TracerouteJsonResult json = new TracerouteJsonResult(host, target);
        HLLog.i(TAG, "traceroute " + host + " (" + target + ")");
        try {
            int hop = 0;
            boolean reached = false;
            while (!reached && hop < MAX_HOPS) {
                hop++;
                TracerouteResult result = new TracerouteResult(hop);
                double[] latencies = new double[PROBES_PER_HOP];
                for (int i = 0; i < PROBES_PER_HOP; i++) {
                    Probe probe = probe(target, ipv6, hop);
                    if (probe.from == null) {
                        continue;
                    }
                    latencies[i] = probe.millis;
                    if (result.getIpAddress() == null) {
                        result.setIpAddress(probe.from);
                    }
                    reached |= probe.reached;
                }
                result.setLatencies(latencies);
                result.setTimeout(result.getIpAddress() == null);
                if (reached) {
                    result.setHostname(host);
                } else {
                    result.setHostname(result.getIpAddress());
                }
                HLLog.i(TAG, result.toString());
                callback.onHopResult(result);
                json.addHop(result);
            }
            json.setTotalHops(hop);
            callback.onCompleted(TracerouteResponse.success(json));
        } catch (IOException e) {
            HLLog.e(TAG, "ping failed: " + e.getMessage());
            callback.onError(TracerouteResponse.error(ERROR_CODE, "ping failed: " + e.getMessage()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            callback.onError(TracerouteResponse.error(ERROR_CODE, "interrupted"));
        }
    }

    /** One echo request with the given TTL. */
    private Probe probe(String target, boolean ipv6, int ttl) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(ipv6 ? "ping6" : "ping", "-n", "-c", "1",
                "-W", String.valueOf(PROBE_WAIT_SECONDS), "-t", String.valueOf(ttl), target);
        builder.redirectErrorStream(true);
        long begin = System.nanoTime();
        Process process = builder.start();
        Probe probe = new Probe();
        String firstLine = null;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (firstLine == null) {
                    firstLine = line;
                }
                Matcher from = FROM.matcher(line);
                if (probe.from != null || !from.find()) {
                    continue;
                }
                probe.from = stripColon(from.group(1));
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    // An echo reply: it came from the target itself.
                    probe.reached = true;
                    probe.millis = Double.parseDouble(time.group(1));
                } else {
                    // "Time to live exceeded" from a router: ping gives no time, so the probe's
                    // own duration stands for it.
                    probe.reached = target.equals(probe.from);
                    probe.millis = (System.nanoTime() - begin) / 1e6;
                }
            }
        } finally {
            if (!process.waitFor(PROBE_WAIT_SECONDS + 2, TimeUnit.SECONDS)) {
                process.destroy();
                process.waitFor();
            }
        }
        // ping exits with 2 on errors other than a missing reply (no permission, no route).
        if (probe.from == null && process.exitValue() == 2) {
            throw new IOException(firstLine);
        }
        // A reply faster than the timer's resolution still counts as a reply.
        if (probe.from != null && probe.millis <= 0) {
            probe.millis = Double.MIN_VALUE;
        }
        return probe;
    }

    private static String stripColon(String address) {
        return address.endsWith(":") ? address.substring(0, address.length() - 1) : address;
    }

    private static final class Probe {
        String from;
        double millis;
        boolean reached;
    }
}
