package com.fennevan.consent;

/**
 * The texts and policy link that ConsentManager shows in its dialogs.
 */
public class ConsentConfig
{
    /**
     * Every field starts null; ExampleActivity sets all of them.
     */
    public String title;
    public String consentMessage;
    public String revokeMessage;
    public String acceptButtonText;
    public String declineButtonText;
    public String policyButtonText;
    public String privacyPolicyUrl;
}
