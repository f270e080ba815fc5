package nortania;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the program reaches its servers: directly or through an HTTP proxy.
 */
public final class NetworkSettings {
    private final Preferences2 node;
    private final Runnable changeListener;

    NetworkSettings(@NotNull Preferences2 node, @NotNull Runnable changeListener) {
        this.node = node;
        this.changeListener = changeListener;
    }

    public boolean isUseProxy() {
        return node.getBoolean("useProxy", false);
    }

    @Nullable
    public String getProxyHost() {
        return node.getString("proxyHost", null);
    }

    public int getProxyPort() {
        return node.getInt("proxyPort", 8080);
    }

    public void setProxy(boolean useProxy, @Nullable String host, int port) {
        node.write(() -> {
            node.setBoolean("useProxy", useProxy);
            node.setString("proxyHost", host);
            node.setInt("proxyPort", port);
            return null;
        });
        changeListener.run();
    }

    /** The proxy to open connections with; {@link Proxy#NO_PROXY} unless a proxy is set. */
    @NotNull
    public Proxy getProxy() {
        final String host = getProxyHost();
        if (!isUseProxy() || host == null || host.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, getProxyPort()));
    }
}
