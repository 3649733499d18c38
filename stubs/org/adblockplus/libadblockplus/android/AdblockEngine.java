// Stand-in for the Adblock Plus engine: keeps its filter subscriptions and on/off switch. Nothing in the app
// asks it to filter, so it downloads no lists.
package org.adblockplus.libadblockplus.android;

import java.util.ArrayList;
import java.util.List;

public class AdblockEngine {

    private List<String> subscriptions = new ArrayList<>();
    private boolean enabled;

    AdblockEngine(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSubscriptions(List<String> urls) {
        subscriptions = new ArrayList<>(urls);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
