// Stand-in for the keep-alive daemon library's configuration (not available here): the daemon
// stand-in (PluginHost) starts nothing, so the names given here are not used.
package unnamed;

public class PluginConfig {
    public PluginConfig(Builder main, Builder daemon, Object listener) {
    }

    public static class Builder {
        public Builder(String processName, String serviceName, String receiverName) {
        }
    }
}
