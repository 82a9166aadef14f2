/*
 * Registry filled by the billing code: SkuDetails keyed by product id and Purchase objects keyed
 * by url. Adding with an existing key replaces the earlier entry.
 */
package br.jm.podcasts.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintains a mapping of product ids to details and of urls to purchases.
 */
public class PodcastRegistry {
     Map feeds = new HashMap();

     Map podcastsByUrl = new HashMap();

    PodcastRegistry() {
    }

    public boolean containsUrl(String url) {
        return podcastsByUrl.containsKey(url);
    }

    List getUrlsByCategory(String category) {
        List urls = new ArrayList<>();
        // The cast holds as long as values enter only through addPodcast, which stores Purchase
        // objects.
        for (Purchase p : (Collection<Purchase>) podcastsByUrl.values()) {
            if (p.getCategory().equals(category)) {
                urls.add(p.getUrl());
            }
        }
        return urls;
    }

    void addFeed(SkuDetails feed) {
        feeds.put(feed.getProductId(), feed);
    }

    void addPodcast(Purchase purchase) {
        podcastsByUrl.put(purchase.getUrl(), purchase);
    }
}
