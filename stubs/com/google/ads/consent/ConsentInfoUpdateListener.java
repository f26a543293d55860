package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's listener: a(status) when the consent info is updated,
 * a(reason) when the update fails.
 */
public interface ConsentInfoUpdateListener {
    void a(ConsentStatus consentStatus);

    void a(String reason);
}
